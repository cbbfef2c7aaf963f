/*
 * Builds the alert dialog for one word's description. The title shows the word, or one dot per
 * character while the word is still hidden, and the message is the description without its first
 * line. Arguments travel in the fragment's Bundle from newInstance to onCreateDialog. For a hidden
 * word, the positive button sends a local broadcast asking ActivityGame to open it.
 */
package com.md.words5;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

/**
 * Описание слова. Скрытое слово показано точками, его можно открыть за штраф.
 */
public class DialogDescription extends DialogFragment {

    /**
     * Values go into setArguments rather than into fields, so the framework can restore them when
     * it recreates the fragment.
     */
    public static DialogDescription newInstance(boolean isOpen, String anagram, String description) {
        DialogDescription dialog = new DialogDescription();
        Bundle args = new Bundle();
        args.putBoolean("isOpen", isOpen);
        args.putString("anagram", anagram);
        args.putString("description", description);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String anagram = getArguments().getString("anagram");
        boolean isOpen = getArguments().getBoolean("isOpen");
        // первая строка блока описания - само слово
        String description = getArguments().getString("description").trim();
        int firstLineEnd = description.indexOf('\n');
        // Text with no line break leaves an empty message. For example, "КИТ\nКрупное морское
        // млекопитающее." becomes just the second line.
        description = firstLineEnd < 0 ? "" : description.substring(firstLineEnd + 1);

        // The "(?s)" flag lets the dot match line breaks too, so every character becomes a dot:
        // "КИТ" gives "...".
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(isOpen ? anagram : anagram.replaceAll("(?s).", "."))
                .setMessage(description)
                .setNegativeButton(R.string.close, null);
        if (!isOpen) {
            builder.setPositiveButton(R.string.open_word, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The action code and the word travel under the keys "DO" and "str_param".
                    // LocalBroadcastManager delivers the intent only inside this app's process.
                    Intent intent = new Intent(ActivityGame.BROADCAST_ACTION);
                    intent.putExtra("DO", ActivityGame.ACTION_OPEN_WORD);
                    intent.putExtra("str_param", anagram);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            });
        }
        return builder.create();
    }
}
