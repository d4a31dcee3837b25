/*
 * Turns typed "@" words into mention queries and picked users into span-marked mentions. After
 * every edit onTextEdited scans back from the cursor for an "@", keeps its index in queryStart,
 * gives the listener the query (or an empty one, closing the drop-down) and sends the text encoded
 * with "@{id:Name}" for each span. The built-in filtering is off, so the drop-down lists whatever
 * the host puts in the adapter. When an entry is chosen, convertSelectionToString stores it in
 * picked and replaceText swaps the query for "@Name " with a MentionSpan over "@Name"; picked and
 * queryStart are the state those two calls and the text watcher share.
 */
package dk.torvador.app.ui.view.mention;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import unnamed.ChannelMessage;
import unnamed.ShareMentionCommander;

/**
 * Text input with @mentions. Typing "@" followed by letters asks the listener for matching users;
 * picking one from the drop-down puts a mention in the text. The listener gets the text with each
 * mention written as "@{id:Name}", the form ShareMentionTextView shows.
 */
public class ShareMentionEditText extends AppCompatAutoCompleteTextView {

    /**
     * Optional; with none set, edits still update queryStart but nothing is reported.
     */
    private ShareMentionEditTextListener listener;
    /**
     * Set by convertSelectionToString and used by replaceText, which the widget calls right after
     * it when an entry is chosen.
     */
    private ChannelMessage picked;
    /**
     * Index of the "@" of the query at the cursor, or -1 when the cursor is in none.
     */
    private int queryStart = -1;

    public ShareMentionEditText(Context context) {
        super(context);
        init();
    }

    public ShareMentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareMentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A threshold of 1 lets the drop-down show after a single character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onTextEdited(s);
            }
        });
    }

    public void setShareMentionEditTextListener(ShareMentionEditTextListener listener) {
        this.listener = listener;
    }

    private void onTextEdited(Editable s) {
        // A mention query is the word after an "@" that ends at the cursor.
        int cursor = getSelectionEnd();
        // getSelectionEnd is -1 when there is no selection, and then no query is found.
        int at = -1;
        if (cursor >= 0) {
            // Walks left from the character before the cursor and stops at the first "@",
            // whitespace or mention character; only an "@" sets at. Example: "hi @an" with the
            // cursor at 6 finds "@" at 3, so the query is "an" from index 4.
            for (int i = cursor - 1; i >= 0; i--) {
                char c = s.charAt(i);
                if (c == '@') {
                    at = i;
                    break;
                }
                // Stopping at a span keeps the "@" of an existing mention from starting a new
                // query.
                if (Character.isWhitespace(c) || mentionAt(s, i) != null) {
                    break;
                }
            }
        }
        queryStart = at;
        if (listener != null) {
            if (at >= 0) {
                // The listener gets the text up to the cursor and the index after the "@"; the
                // query runs from there to the end.
                listener.onMentionSearch(s.subSequence(0, cursor), at + 1);
            } else {
                // Outside a query the listener gets an empty query and the drop-down closes.
                listener.onMentionSearch("", 0);
                dismissDropDown();
            }
            // The encoded text goes out on every edit, with or without a query.
            listener.onMentionTextChanged(encode(s));
        }
    }

    private static MentionSpan mentionAt(Spanned s, int index) {
        MentionSpan[] spans = s.getSpans(index, index + 1, MentionSpan.class);
        // Looks at the spans covering the single character at index and uses the first one found.
        return spans.length > 0 ? spans[0] : null;
    }

    /**
     * The text with every mention span replaced by its "@{id:Name}" form.
     */
    private static String encode(Spanned s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        MentionSpan[] spans = s.getSpans(0, s.length(), MentionSpan.class);
        // Sorting by start lets the loop copy the text from left to right.
        java.util.Arrays.sort(spans, (a, b) -> s.getSpanStart(a) - s.getSpanStart(b));
        for (MentionSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // A span that starts before the copied end overlaps an earlier one and is skipped.
            if (start < i) {
                continue;
            }
            out.append(s, i, start);
            // Example: "hi @Ann!" with a span over "@Ann" for user 7 encodes as "hi @{7:Ann}!".
            out.append("@{").append(span.userId).append(':').append(span.name).append('}');
            i = end;
        }
        out.append(s, i, s.length());
        return out.toString();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Suggestions come from the listener, not from filtering the adapter.
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // A chosen entry that is not a user clears picked, so replaceText then leaves the text
        // alone.
        picked = selectedItem instanceof ChannelMessage ? (ChannelMessage) selectedItem : null;
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    protected void replaceText(CharSequence text) {
        Editable editable = getText();
        // Without a picked user, an open query or an editable text nothing changes, and the
        // widget's default replacement with the entry's string never happens.
        if (picked == null || queryStart < 0 || editable == null) {
            return;
        }
        // The replace below runs onTextEdited, which moves queryStart on.
        int start = queryStart;
        ChannelMessage user = picked;
        // end is at least start, so replace never gets a reversed range when the cursor sits left
        // of the "@".
        int end = Math.max(getSelectionEnd(), start);
        String label = "@" + user.getName();
        // Example: the query "@an" at 3 with the cursor at 6 and user Ann becomes "@Ann " over
        // indices 3 to 7, the span covering 3 to 7 without the space.
        editable.replace(start, end, label + " ");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the mention.
        editable.setSpan(new MentionSpan(user.getId(), user.getName()), start, start + label.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clearing picked stops a later replacement from reusing this user.
        picked = null;
        // The cursor lands after the trailing space, capped at the text length.
        setSelection(Math.min(start + label.length() + 1, editable.length()));
    }

    /**
     * Marks a mention in the input.
     */
    static final class MentionSpan {
        final long userId;
        final String name;

        MentionSpan(long userId, String name) {
            this.userId = userId;
            this.name = name;
        }
    }

    /**
     * Told of mention queries and of every change of the text.
     */
    public interface ShareMentionEditTextListener {

        /**
         * The mention query is s from index at to its end.
         */
        void onMentionSearch(CharSequence s, int at);

        /**
         * Receives the whole text in encoded form after every edit.
         */
        void onMentionTextChanged(CharSequence text);
    }

    /**
     * A listener that also resolves the users mentioned, under the names a comment screen uses.
     */
    public interface MentionListener extends ShareMentionEditTextListener, ShareMentionCommander {

        void onMentionQuery(CharSequence s, int start);

        void onCommentTextChanged(CharSequence s);

        String getUserName(long userId);

        void onUserClicked(long userId);

        /**
         * These defaults route the calls of both interfaces to the four methods above, so a
         * comment screen implements only those.
         */
        @Override
        default void onMentionSearch(CharSequence s, int at) {
            onMentionQuery(s, at);
        }

        @Override
        default void onMentionTextChanged(CharSequence text) {
            onCommentTextChanged(text);
        }

        @Override
        default String getMentionName(long userId) {
            return getUserName(userId);
        }

        @Override
        default void onMentionClick(long userId) {
            onUserClicked(userId);
        }
    }

    /**
     * Drop-down of users that match a mention query.
     */
    public static class MentionAdapter extends ArrayAdapter<ChannelMessage> {

        public MentionAdapter(Context context) {
            // The root of simple_dropdown_item_1line is a TextView, which the cast in getView
            // relies on.
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            // The row shows the user's name instead of the entry's toString.
            view.setText(getItem(position).getName());
            return view;
        }

        @Override
        public Filter getFilter() {
            // This filter leaves the list as the host set it: filtering returns empty results,
            // publishing does nothing, and a chosen entry converts to the user's name.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return new FilterResults();
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return resultValue instanceof ChannelMessage ? ((ChannelMessage) resultValue).getName() : "";
                }
            };
        }
    }
}
