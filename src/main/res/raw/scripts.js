// Loaded by the article page (ArticleActivity, base URL file:///android_res/raw/).

// Called by ArticleActivity once no beta keys are left: hides the "get key" button and shows the
// message in its place.
function no_more_keys() {
    var button = document.getElementById("buttonDiv");
    var message = document.getElementById("messageDiv");
    if (button) {
        button.style.display = "none";
    }
    if (message) {
        message.style.display = "block";
    }
}
