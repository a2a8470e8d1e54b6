/* Tap mode, shared by meaning.html and meaning_flashcard.html: a tap on a word sends it with its
   neighbours, dbevent://webview_onWLinkClicked&[previous, word, next] */
var tapMode = false;

function switchToTapMode(option) {
    tapMode = true;
}

/* The tapped word with its neighbours [previous, word, next], or null when no word was hit */
function tappedWords(event) {
    var range = document.caretRangeFromPoint ? document.caretRangeFromPoint(event.clientX, event.clientY) : null;
    if (!range || range.startContainer.nodeType !== 3) {
        return null;
    }
    var text = range.startContainer.textContent, offset = range.startOffset;
    var pattern = /\S+/g, match, words = [], index = -1;
    while ((match = pattern.exec(text)) !== null) {
        if (index < 0 && offset >= match.index && offset <= match.index + match[0].length) {
            index = words.length;
        }
        words.push(match[0]);
    }
    if (index < 0) {
        return null;
    }
    return [index > 0 ? words[index - 1] : '', words[index], index + 1 < words.length ? words[index + 1] : ''];
}
