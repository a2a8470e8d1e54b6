function () {
    var lastPayload = '';
    var eventName = 'onLoaded';
    var report = function () {
        var outputs = document.querySelectorAll('p.ordinary-output.target-output');
        var payload = '';
        for (var i = 0; i < outputs.length; i++) {
            var text = outputs[i].textContent;
            if (text != null && text.replace(/\s+/g, '').length > 0) {
                payload += '<p class="ordinary-output target-output clearfix">' + encodeURIComponent(text) + '</p>';
            }
        }
        if (payload.length == 0 || payload == lastPayload) {
            return;
        }
        lastPayload = payload;
        window.location.href = 'dbevent://' + eventName + '&' + payload;
        eventName = 'onDivContentChange';
    };
    report();
    setInterval(report, 500);
}
