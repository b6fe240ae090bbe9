/*
 * Renders every runtime log message as HTML in a WebView each time the fragment resumes. getHtml
 * reads the full list from RuntimeLogger and wraps error entries in coloured spans. The page is
 * loaded with no base URL.
 */
package no.rensavo.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.utils.RuntimeLogMessage;
import no.rensavo.lib.utils.RuntimeLogger;

public class RuntimeLogFragmentFullscreen extends Fragment {

    public RuntimeLogFragmentFullscreen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_runtime_log_fullscreen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        String html = getHtml();
        WebView wv = (WebView) getView().findViewById(R.id.webView);

        // The page is rebuilt on every resume, so messages logged while away appear on return.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private String getHtml() {

        StringBuilder sb = new StringBuilder();

        List<RuntimeLogMessage> messages = RuntimeLogger.getAllMessages();

        // The mask drops the alpha byte, so only RGB is formatted. For example, 0xFF336699 becomes
        // 0x336699 and yields "336699".
        String primaryFontColor = Integer.toHexString(getResources().getColor(R.color.primary_font) & 0x00ffffff);
        String secondaryFontColor = Integer.toHexString(getResources().getColor(R.color.main_background) & 0x00ffffff);
        String errorFontColor = Integer.toHexString(getResources().getColor(R.color.runtime_log_error_message_font) & 0x00ffffff);

        // The page background comes from primary_font and the body text colour from
        // main_background.
        sb.append(String.format("<body style='background-color: #%1$s; color: #%2$s; font-size: 7pt'>", primaryFontColor, secondaryFontColor));
        // With an empty list the placeholder text is written and the loop adds nothing.
        if (messages.size() == 0)
            sb.append("No events yet");

        for(RuntimeLogMessage rlm : messages) {
            if (rlm.isError)
                sb.append(String.format("<span style='color: #%1$s;'>%2$s</span>", errorFontColor, rlm.messageWithTime()));
            else
                sb.append(rlm.messageWithTime());
            // Two breaks follow every entry, including the last one.
            sb.append("<br/><br/>");
        }
        sb.append("</body>");

        return sb.toString();
    }
}
