/*
 * Turns @-mentions in an EditText into TextColorSpan ranges and keeps a caller-owned list of
 * mentioned users in step with them. addMentionWatcher installs a watcher that, on deletions, may
 * delete the rest of a mention whose end was cut, and on insertions re-checks spans and fires a
 * callback when a lone "@" is typed. addReferIfNotExist inserts spans for chosen user ids through
 * insertReferSpan. findMentionRanges reads spans or plain text into MentionRange lists, and
 * buildMentionText turns such lists back into spans. A static mentionEnabled flag, shared by every
 * watcher, gates the "@" callback.
 */
package chatroom.core.manager;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import chatroom.core.model.MentionRange;
import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import common.header.ValueCallback;
import common.util.UserCardManager;
import home.widget.MaxLengthFilter;
import moment.model.TextColorSpan;
import moment.model.UserBrief;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MentionHelper {
    /**
     * Used by the four-argument addReferIfNotExist, where it lands in the preGroup slot of the
     * five-argument overload and the caller's preGroup lands in orderFlag. insertReferSpan then
     * passes them to the TextColorSpan constructor and to setHighlightColor, in that order.
     */
    private static final int REFER_USER_COLOR = -236169;
    /**
     * The limit is in the units returned by MaxLengthFilter.getByteLength. insertReferSpan checks
     * it against the existing text plus the new mention.
     */
    private static final int MOMENT_CONTENT_MAX_LENGTH = 200;

    /**
     * Static, so one value is shared by the watchers of every EditText.
     */
    private static boolean mentionEnabled = true;

    public static void setMentionEnabled(boolean mentionEnabled) {
        MentionHelper.mentionEnabled = mentionEnabled;
    }

    public static void addMentionWatcher(EditText editText, List<UserBrief> userBriefs, ValueCallback<Void> valueCallback) {
        addMentionWatcher(editText, userBriefs, valueCallback, null);
    }

    /**
     * Returns without adding a watcher when editText or userBooks is null. The optional
     * textWatcher gets each callback before the mention handling runs. userBooks is edited in
     * place whenever a mention is removed.
     */
    public static void addMentionWatcher(EditText editText, List<UserBrief> userBooks, ValueCallback<Void> valueCallback, SimpleTextWatcher textWatcher) {
        if (editText == null || userBooks == null) {
            Log.e("refer", "addTextWatcher: params null");
            return;
        }
        editText.addTextChangedListener(new SimpleTextWatcher() {
            boolean skipNext = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
                // Re-enables the "@" callback after every edit, so setMentionEnabled(false)
                // silences only the next single edit on any watched EditText.
                mentionEnabled = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
                if (skipNext) {
                    skipNext = false;
                } else if (isZero(count)) {
                    TextColorSpan[] referSpans = editText.getText().getSpans(0, editText.getText().length(), TextColorSpan.class);

                    // When the whole text is gone, every mention is gone too, so the list is
                    // emptied as well.
                    if (editText.getText().length() == 0) {
                        userBooks.clear();
                    }

                    for (TextColorSpan span : referSpans) {
                        int spanLenEnd = editText.getText().getSpanEnd(span);
                        int spanLenStart = editText.getText().getSpanStart(span);
                        Log.e("mention", "onTextChanged  start: " + start + ",spanStart: " + spanLenStart + ",spanEnd: " + spanLenEnd);
                        // Spans are exclusive on both ends, so deleting a span's last character
                        // shrinks its end to the deletion point. Example: with "@Bob " at 0..5 and
                        // its trailing space deleted, start is 4 and the span end is 4, while
                        // finalEnd is 0 + 5 = 5. The remaining "@Bob" at 0..4 is then deleted and
                        // the user removed. When start equals finalEnd, the span is still whole
                        // and is skipped.
                        if (spanLenEnd == start) {

                            int finalEnd = spanLenStart + span.getText().length();
                            if (span.isHighlighted()) {
                                if (start == finalEnd) {
                                    continue;
                                }
                                boolean isEqual = s.toString().equals(editText.getText().toString());
                                int length = editText.getText().length();
                                Log.e("mention", "onTextChanged isRefer s: " + s + ",isEqual: " + isEqual + ",length: " + length + ",spanLenEnd: " + finalEnd);
                                // This deletion edits the Editable inside onTextChanged, which
                                // runs this watcher again with count 0.
                                editText.getText().delete(spanLenStart, spanLenEnd);
                                // Only positive type ids stand for a user. Removal goes through
                                // List.remove with a new UserBrief built from the id and the span
                                // text.
                                if (span.getTypeId() > 0) {
                                    UserBrief referTarget = new UserBrief(span.getTypeId(), span.getText());
                                    userBooks.remove(referTarget);
                                }
                            }
                        } else {
                            // Spans that do not end at the deletion point are re-checked for
                            // damage instead.
                            refreshReferSpan(span, editText, userBooks, start);
                        }
                    }
                } else {
                    // Insertions re-check every span first, since typing inside a mention changes
                    // the text it covers.
                    refreshReferSpans(editText, userBooks, start);

                    if (s != null) {
                        // Only an insert of exactly "@" triggers the callback. Typing "@" gives
                        // count 1 and matches, while pasting "@ann" does not.
                        String insertStr = s.subSequence(start, start + count).toString();
                        if (insertStr.equals("@") && valueCallback != null) {
                            if (mentionEnabled) {
                                valueCallback.call(null);
                            }
                        }
                    }
                }

            }
        });
    }


    public static void addReferIfNotExist(EditText editText, List<UserBrief> referTargets, List<Integer> userIds, int preGroup) {
        addReferIfNotExist(editText, referTargets, userIds, REFER_USER_COLOR, preGroup);
    }

    /**
     * Defaults self to true, so the name is inserted without an "@" of its own.
     */
    public static void addReferIfNotExist(EditText editText, List<UserBrief> referTargets, List<Integer> userIds, int preGroup, int orderFlag) {
        addReferIfNotExist(editText, referTargets, userIds, preGroup, orderFlag, true);
    }


    /**
     * Skips ids already in referList according to List.contains. A user is appended to referList
     * only when insertReferSpan actually inserted the mention, so a length-limit refusal leaves
     * the list unchanged. Later ids are still tried after one is refused.
     */
    public static void addReferIfNotExist(EditText editText, List<UserBrief> referList, List<Integer> userIds, int preGroup, int orderFlag, boolean self) {
        if (editText == null || referList == null || userIds == null) {
            Log.e("refer", "addReferIfNotExist: params null");
            return;
        }

        for (Integer userId : userIds) {
            UserBrief target = new UserBrief(userId);
            if (referList.contains(target)) {
                continue;
            }


            // A trailing space is added, so the mention ends in the "@name " form that
            // findMentionRanges(String, Collection) searches for.
            target.setUserName(UserCardManager.getCard(userId).getUserName());


            if (insertReferSpan(editText, target.getUserName() + " ", target, preGroup, orderFlag, self)) {
                referList.add(target);
            }
        }
    }

    private static void refreshReferSpans(EditText editText, List<UserBrief> referList, int start) {
        TextColorSpan[] referSpans = editText.getText().getSpans(0, editText.getText().length(), TextColorSpan.class);
        for (TextColorSpan span : referSpans) {
            refreshReferSpan(span, editText, referList, start);
        }
    }

    /**
     * Re-checks one span after an edit at start. The test passes when start is at or after
     * spanStart and spanStart is not past spanEnd. If the covered text no longer equals the span's
     * stored text, a positive-id user is dropped from referList and applyHighlight is called;
     * otherwise restoreColor is called. Either way, invalidate redraws the view.
     */
    private static void refreshReferSpan(TextColorSpan textColorSpan, EditText editText, List<UserBrief> referList, int start) {
        if (textColorSpan == null) return;
        int spanStart = editText.getText().getSpanStart(textColorSpan);
        int spanEnd = editText.getText().getSpanEnd(textColorSpan);
        if (!(start < spanStart || spanStart > spanEnd)) {
            String spanText = editText.getText().subSequence(spanStart, spanEnd).toString();
            if (!textColorSpan.getText().equals(spanText)) {
                if (textColorSpan.getTypeId() > 0) {
                    referList.remove(new UserBrief(textColorSpan.getTypeId(), textColorSpan.getText()));
                }

                textColorSpan.applyHighlight();
                editText.invalidate();

            } else {
                textColorSpan.restoreColor();
                editText.invalidate();
            }

        }
    }

    /**
     * Refuses with a toast and returns false when the current text plus "@" + name would exceed
     * MOMENT_CONTENT_MAX_LENGTH by getByteLength. The check uses the "@" form even when self is
     * true. Otherwise it inserts at the cursor, rebuilds the text with a new span over the mention
     * and puts the cursor after it.
     */
    private static boolean insertReferSpan(EditText editText, String mentionName, UserBrief referTag, int currPreGroup, int orderFlag, boolean self) {
        String targetText = "@" + mentionName;
        if (MaxLengthFilter.getByteLength(editText.getText().toString()) + MaxLengthFilter.getByteLength(targetText) > MOMENT_CONTENT_MAX_LENGTH) {
            AppUtils.showToast(AppUtils.getContext().getString(R.string.moment_input_limit, MOMENT_CONTENT_MAX_LENGTH));
            return false;
        }
        if (self) {
            insertText(editText, mentionName);
        } else {
            insertText(editText, targetText);
        }
        SpannableString spannableString = new SpannableString(editText.getText());

        // With self, the "@" is taken to sit just before the inserted name, hence the extra -1.
        // Example: text "hi @" with the cursor at 4 and mentionName "Bob " becomes "hi @Bob ",
        // with selection end 8 and start 8 - 4 - 1 = 3, so the span covers "@Bob ". Without self,
        // inserting "@Bob " after "hi " also gives 8 - 5 = 3. A negative start is clamped to 0.
        int start = self ? editText.getSelectionEnd() - mentionName.length() - 1 : editText.getSelectionEnd() - targetText.length();
        int start1 = start < 0 ? 0 : start;
        int end = editText.getSelectionEnd();
        TextColorSpan span = new TextColorSpan(referTag.getUserId(), targetText, currPreGroup);
        span.setLabel(referTag.getUserName());
        span.setHighlightColor(orderFlag);
        spannableString.setSpan(span, start1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces the whole content, which fires the installed watcher and moves the
        // cursor, hence the setSelection call afterwards.
        editText.setText(spannableString);
        editText.setSelection(end);
        return true;
    }

    private static void insertText(EditText editText, String string) {
        // Inserts at the selection start without removing any selected text.
        editText.getText().insert(editText.getSelectionStart(), string);
    }


    public static List<MentionRange> findMentionRanges(String text, Collection<String> targets) {
        List<MentionRange> result = new ArrayList<>();
        if (text == null) {
            return result;
        }

        if (targets == null) {
            return result;
        }

        for (String target : targets) {
            String text2 = "@" + target + " ";
            int index = 0;
            while (true) {
                index = text.indexOf(text2, index);
                if (index == -1) {
                    break;
                } else {
                    result.add(new MentionRange(index, index + text2.length(), target));
                    index = index + text2.length();
                }
            }
        }

        return result;
    }


    /**
     * Reports only spans whose type id is non-zero and whose isHighlighted() returns true. Each
     * range carries the span's current bounds, id and label. A null editable gives an empty list.
     */
    public static List<MentionRange> findMentionRanges(Editable editable) {
        List<MentionRange> mentionRanges = new ArrayList<>();
        if (editable == null) {
            return mentionRanges;
        }

        TextColorSpan[] spans = editable.getSpans(0, editable.length(), TextColorSpan.class);
        if (spans != null) {
            for (TextColorSpan span : spans) {
                if (span.getTypeId() != 0 && span.isHighlighted()) {
                    mentionRanges.add(new MentionRange(editable.getSpanStart(span), editable.getSpanEnd(span), span.getTypeId(), span.getLabel()));
                }
            }
        }
        return mentionRanges;
    }


    public static SpannableString buildMentionText(String text, List<MentionRange> mentionRanges, int mentionColor, int referColor) {
        if (mentionRanges == null || text == null || mentionRanges.isEmpty()) {
            return null;
        }

        SpannableString spannableString = new SpannableString(text);

        for (MentionRange range : mentionRanges) {
            int end = range.getEnd();
            if (end > text.length()) {
                continue;
            }
            int start = range.getStart();
            int referId = range.getId();
            String referName = range.getName();
            String refText = "@" + referName + " ";
            TextColorSpan span = new TextColorSpan(referId, refText, mentionColor);
            span.setLabel(referName);
            span.setHighlightColor(referColor);

            spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static boolean isZero(int count) {
        return count == 0;
    }
}
