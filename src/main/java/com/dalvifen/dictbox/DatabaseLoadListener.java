package com.dalvifen.dictbox;

interface TaskListener2 {
    public void onStart2();
    public void onProgress(int progress);
    public void onFinish();
}
