function () {
    var lastText = '';
    var eventName = 'onLoaded';
    var report = function () {
        var box = document.getElementById('tta_output_ta') || document.getElementById('destText');
        if (box == null) {
            return;
        }
        var text = box.value != null && box.value.length > 0 ? box.value : box.textContent;
        if (text == null || text.replace(/\s+/g, '').length == 0 || text == lastText) {
            return;
        }
        lastText = text;
        window.location.href = 'dbevent://' + eventName + '&' + encodeURIComponent(text);
        eventName = 'onDivContentChange';
    };
    report();
    setInterval(report, 500);
}
