// Stand-in for jp.wasabeef:richeditor-android's RichEditor (the served 2.0.0 lacks the members the
// app calls): a WebView showing a contenteditable page. The HTML is kept in Java, so setHtml,
// insertHtml, appendHtml and highlight give the right text even where the page's script does not
// run; where it runs, the page reports edits back and the two stay the same.
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Keeps the content in a Java field and pushes it into an inline page through evaluateJavascript,
 * with the page reporting edits back through the RE bridge. Unlike the library, whose exec retries
 * a script until the page is ready, scripts sent before then are dropped. Styles are the
 * exception: they are queued. The html, input state and highlight are also kept, and they are
 * replayed when the page finishes loading.
 */
public class RichEditor extends WebView {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">"
            + "<style>html,body{margin:0;padding:0;background:transparent;}"
            + "#editor{outline:0;min-height:100%;white-space:pre-wrap;word-wrap:break-word;}"
            + "#editor:empty:before{content:attr(placeholder);opacity:.5;}"
            + "[diff-role]:before{content:attr(diff-role);font-size:75%;padding:0 4px;margin-right:4px;border-radius:4px;"
            + "color:var(--role-text);border:1px solid var(--role-back);}"
            + "break{display:inline-block;padding:0 4px;border-radius:4px;background:var(--delay-back);color:var(--delay-text);}"
            + "break:before{content:attr(time) 'ms';font-size:75%;}"
            + ".re-hl{color:var(--hl-text);background:var(--hl-back);}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var ed=document.getElementById('editor');"
            + "ed.addEventListener('input',function(){RE.onChange(ed.innerHTML);});"
            + "function reSetHtml(h){ed.innerHTML=h;}"
            + "function reInsert(h){ed.focus();document.execCommand('insertHTML',false,h);RE.onChange(ed.innerHTML);}"
            + "function reAppend(h){ed.insertAdjacentHTML('beforeend',h);RE.onChange(ed.innerHTML);}"
            + "function reBlur(){ed.blur();}"
            + "function reEnable(e){ed.contentEditable=e?'true':'false';}"
            + "function reCss(n,v){document.documentElement.style.setProperty(n,v);}"
            + "function reStyle(n,v){ed.style[n]=v;}"
            + "function reClear(){var o=document.querySelectorAll('.re-hl');for(var i=0;i<o.length;i++){"
            + "var p=o[i].parentNode;while(o[i].firstChild)p.insertBefore(o[i].firstChild,o[i]);p.removeChild(o[i]);p.normalize();}}"
            + "function reHighlight(sel,s,e){reClear();var el=document.querySelector(sel);if(!el)return;"
            + "var w=document.createTreeWalker(el,NodeFilter.SHOW_TEXT,null,false),n,pos=0,r=document.createRange(),a=false;"
            + "while((n=w.nextNode())){var l=n.length;if(!a&&s<=pos+l){r.setStart(n,s-pos);a=true;}"
            + "if(a&&e<=pos+l){r.setEnd(n,e-pos);break;}pos+=l;}"
            + "if(!a)return;var sp=document.createElement('span');sp.className='re-hl';"
            + "try{r.surroundContents(sp);}catch(x){sp.appendChild(r.extractContents());r.insertNode(sp);}"
            + "sp.scrollIntoView({block:'center'});}"
            + "</script></body></html>";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String html = "";
    private boolean inputEnabled = true;
    private boolean pageReady;
    private final java.util.List<String> pendingStyles = new java.util.ArrayList<>();
    private OnTextChangeListener onTextChangeListener;
    private String highlightSelector;
    private int highlightStart = -1;
    private int highlightEnd = -1;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageBridge(), "RE");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageReady = true;
                exec("reSetHtml(" + JSONObject.quote(html) + ")");
                exec("reEnable(" + inputEnabled + ")");
                for (String script : pendingStyles) {
                    exec(script);
                }
                pendingStyles.clear();
                if (highlightSelector != null) {
                    exec("reHighlight(" + JSONObject.quote(highlightSelector) + "," + highlightStart + "," + highlightEnd + ")");
                }
            }
        });
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "utf-8", null);
    }

    private void exec(String script) {
        if (pageReady) {
            evaluateJavascript(script, null);
        }
    }

    /**
     * Styles set before the page is loaded are applied once it is.
     */
    private void execStyle(String script) {
        if (pageReady) {
            evaluateJavascript(script, null);
        } else {
            pendingStyles.add(script);
        }
    }

    private void changed(String newHtml) {
        String value = newHtml == null ? "" : newHtml;
        if (value.equals(html)) {
            return;
        }
        html = value;
        if (onTextChangeListener != null) {
            onTextChangeListener.onTextChange(html);
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    public void setHtml(String contents) {
        String value = contents == null ? "" : contents;
        exec("reSetHtml(" + JSONObject.quote(value) + ")");
        clearHighlight();
        // Unlike the library's setHtml, which only stores the content, this also reports it to the
        // text change listener, unless it equals the current content.
        changed(value);
    }

    public String getHtml() {
        return html;
    }

    /**
     * Inserts HTML at the caret of the page; without a running page it goes at the end.
     */
    public void insertHtml(String contents) {
        exec("reInsert(" + JSONObject.quote(contents) + ")");
        changed(html + contents);
    }

    /**
     * Appends HTML at the end of the content.
     */
    public void appendHtml(String contents) {
        exec("reAppend(" + JSONObject.quote(contents) + ")");
        changed(html + contents);
    }

    public void clearFocusEditor() {
        exec("reBlur()");
        clearFocus();
    }

    public void setInputEnabled(Boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
        exec("reEnable(" + inputEnabled + ")");
    }

    public boolean getInputEnable() {
        return inputEnabled;
    }

    /**
     * Highlights characters start..end of the text inside the element the CSS selector names.
     */
    public void highlight(String selector, int start, int end) {
        highlightSelector = selector;
        highlightStart = start;
        highlightEnd = end;
        exec("reHighlight(" + JSONObject.quote(selector) + "," + start + "," + end + ")");
    }

    public void clearHighlight() {
        highlightSelector = null;
        highlightStart = highlightEnd = -1;
        exec("reClear()");
    }

    /**
     * The text the current highlight covers, or null.
     */
    public String getHighlightedText() {
        if (highlightSelector == null) {
            return null;
        }
        Document doc = Jsoup.parseBodyFragment(html);
        Element element = doc.body().selectFirst(highlightSelector);
        if (element == null) {
            return null;
        }
        String text = element.wholeText();
        int start = Math.max(0, Math.min(highlightStart, text.length()));
        int end = Math.max(start, Math.min(highlightEnd, text.length()));
        return text.substring(start, end);
    }

    public void setEditorFontSize(int px) {
        execStyle("reStyle('fontSize'," + JSONObject.quote(px + "px") + ")");
    }

    public void setEditorFontColor(int color) {
        execStyle("reStyle('color'," + JSONObject.quote(cssColor(color)) + ")");
    }

    /**
     * Colours of the highlighted text.
     */
    public void setHighlightColors(int textColor, int backgroundColor) {
        execStyle("reCss('--hl-text'," + JSONObject.quote(cssColor(textColor)) + ");reCss('--hl-back'," + JSONObject.quote(cssColor(backgroundColor)) + ")");
    }

    /**
     * Colours of the pause (delay) labels.
     */
    public void setDelayColors(int backgroundColor, int textColor) {
        execStyle("reCss('--delay-back'," + JSONObject.quote(cssColor(backgroundColor)) + ");reCss('--delay-text'," + JSONObject.quote(cssColor(textColor)) + ")");
    }

    /**
     * Colours of the role labels.
     */
    public void setRoleColors(int textColor, int borderColor) {
        execStyle("reCss('--role-text'," + JSONObject.quote(cssColor(textColor)) + ");reCss('--role-back'," + JSONObject.quote(cssColor(borderColor)) + ")");
    }

    private static String cssColor(int color) {
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + "," + (Color.alpha(color) / 255f) + ")";
    }

    private class PageBridge {
        @JavascriptInterface
        public void onChange(final String newHtml) {
            mainHandler.post(() -> changed(newHtml));
        }
    }
}
