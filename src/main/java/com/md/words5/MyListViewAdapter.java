/*
 * Turns a list of LevelItem into rows of item_level, refilling recycled row views. A level counts
 * as locked when its word is the placeholder "? ? ?". Locked rows show no percent or score, and
 * the background colour marks locked, completed or open levels. The ignore2x flag picks which
 * score is shown, and isBigScreen picks the text size.
 */
package com.md.words5;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.md.words5.model.LevelItem;

import java.util.List;

/**
 * Строки списка уровней: номер, слово, процент и очки
 */
public class MyListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<LevelItem> levelItems;
    private final boolean ignore2x;
    private final boolean isBigScreen;

    public MyListViewAdapter(Context context, List<LevelItem> levelItems, boolean ignore2x, boolean isBigScreen) {
        this.context = context;
        // The list is kept as passed, not copied.
        this.levelItems = levelItems;
        this.ignore2x = ignore2x;
        this.isBigScreen = isBigScreen;
    }

    @Override
    public int getCount() {
        return levelItems.size();
    }

    @Override
    public Object getItem(int position) {
        return levelItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not tied to a particular level.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is refilled in place. A new one is inflated without attaching, since the
        // ListView adds it itself.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_level, parent, false);

        LevelItem item = levelItems.get(position);
        boolean isClosed = item.getWord().equals("? ? ?");
        // With ignore2x the row shows getOver2Score instead of getScore.
        int score = ignore2x ? item.getOver2Score() : item.getScore();

        TextView tvNum = view.findViewById(R.id.tv_num);
        TextView tvWord = view.findViewById(R.id.tv_word);
        TextView tvPercent = view.findViewById(R.id.tv_percent);
        TextView tvScore = view.findViewById(R.id.tv_score);
        tvNum.setText(String.valueOf(item.getNum()));
        tvWord.setText(item.getWord());
        tvPercent.setText(isClosed ? "" : item.getPercent() + "%");
        tvScore.setText(isClosed ? "" : String.valueOf(score));

        // The int overload of setTextSize takes sp, so rows use 24 sp on big screens and 18 sp
        // otherwise.
        int textSize = isBigScreen ? 24 : 18;
        tvNum.setTextSize(textSize);
        tvWord.setTextSize(textSize);
        tvPercent.setTextSize(textSize);
        tvScore.setTextSize(textSize);

        // Locked wins over completed, and completed wins over open.
        int color = R.color.colorLevelOpen;
        if (isClosed) color = R.color.colorLevelClosed;
        else if (item.getIsCompleted()) color = R.color.colorLevelCompleted;
        view.setBackgroundColor(ContextCompat.getColor(context, color));
        return view;
    }
}
