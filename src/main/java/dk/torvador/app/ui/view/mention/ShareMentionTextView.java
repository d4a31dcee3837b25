/*
 * Renders text holding "@{id:Name}" or "@{id}" tokens as "@Name", optionally tappable.
 * setMentionText copies the text between matches into a builder, asks the commander for a missing
 * name, and when clickable attaches a span that passes the user id to the commander when tapped.
 * The commander is read at tap time for clicks but at render time for names.
 */
package dk.torvador.app.ui.view.mention;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ShareMentionCommander;

/**
 * Shows a text whose @mentions ("@{id:Name}" or "@{id}") read as "@Name"; a tapped mention is
 * passed to the commander.
 */
public class ShareMentionTextView extends AppCompatTextView {

    /**
     * Group 1 is the id digits and group 2 the optional name after the colon: "@{42:Bo}" gives 42
     * and "Bo", "@{42}" gives 42 and null.
     */
    private static final Pattern MENTION = Pattern.compile("@\\{(\\d+)(?::([^}]*))?\\}");

    private ShareMentionCommander commander;

    public ShareMentionTextView(Context context) {
        super(context);
    }

    public ShareMentionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareMentionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShareMentionCommander(ShareMentionCommander commander) {
        this.commander = commander;
    }

    /**
     * With clickable set, each mention opens its user through the commander.
     */
    public void setMentionText(String text, BufferType type, boolean clickable) {
        if (text == null) {
            setText(null, type);
            return;
        }
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher matcher = MENTION.matcher(text);
        int last = 0;
        while (matcher.find()) {
            out.append(text, last, matcher.start());
            final long userId = Long.parseLong(matcher.group(1));
            String name = matcher.group(2);
            // A missing or empty name is asked of the commander, when one is set.
            if (TextUtils.isEmpty(name) && commander != null) {
                name = commander.getMentionName(userId);
            }
            int start = out.length();
            out.append('@').append(name);
            if (clickable) {
                out.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (commander != null) {
                            commander.onMentionClick(userId);
                        }
                    }
                }, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Example: "hi @{7:Ann}!" becomes "hi @Ann!", with a click span over "@Ann" when
            // clickable.
            last = matcher.end();
        }
        out.append(text, last, text.length());
        if (clickable) {
            // LinkMovementMethod lets the click spans receive taps; without clickable the movement
            // method is left as it was.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(out, type);
    }
}
