function () {
    var lastPayload = '';
    var eventName = 'onLoaded';
    var findResult = function () {
        return document.querySelector('.tlid-translation') || document.getElementById('result_box') || document.querySelector('[data-result-index]');
    };
    var report = function () {
        var box = findResult();
        if (box == null) {
            return;
        }
        var text = box.textContent;
        if (text == null || text.replace(/\s+/g, '').length == 0) {
            return;
        }
        var payload = '<span>' + encodeURIComponent(text) + '</span>';
        if (payload == lastPayload) {
            return;
        }
        lastPayload = payload;
        window.location.href = 'dbevent://' + eventName + '&' + payload;
        eventName = 'onDivContentChange';
    };
    report();
    setInterval(report, 500);
}
