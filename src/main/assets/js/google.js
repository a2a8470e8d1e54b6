function registerGTEvents() {
    window.scrollTo(0, 0);
}
