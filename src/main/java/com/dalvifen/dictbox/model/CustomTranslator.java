/*
 * Placeholder service for user-entered translations: translate makes no request and only marks
 * info.status OK, leaving state, result and listener untouched.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import com.dalvifen.dictbox.R;

public class CustomTranslator extends BaseTranslator {
    public CustomTranslator(Context _context) {
        super(_context);
        // Service id 5 matches the ServiceInfo from initInfo.
        serviceId = 5;
    }



    @Override
    void initInfo() {
            info = new ServiceInfo("Your Translation", 5, R.drawable.ic_icon_firebase);
    }

    @Override
    public void translate(String text, String fromLang, String toLang) {
        info.status = ServiceInfo.OK;

    }
}
