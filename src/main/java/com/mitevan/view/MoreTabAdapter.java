/*
 * A list adapter for the More tab that pairs each label in the supplied array with an icon, taken
 * by position from a fixed table of drawable ids. Rows are recycled through a holder stored in the
 * view's tag, so inflation and view lookups happen once per row view rather than on every bind.
 */
package com.mitevan.view;

import android.content.Context;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;

public class MoreTabAdapter extends ArrayAdapter<String> {

    Context context;
    LayoutInflater  inflater;
    private  final String[] blablaMore;
 public Handler mHandler=new Handler();
    public MoreTabAdapter(Context context, String[] blaMore) {
        super(context, R.layout.more_item, blaMore);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.blablaMore = blaMore;
    }

    /**
     * Indexed by list position alongside the labels, so the label array must hold at most these
     * twelve entries, in the same order, or getView reads past the end.
     */
    private final int[] resourceIds = {R.drawable.referral,R.drawable.share_icon,R.drawable.about_icon,R.drawable.settings,R.drawable.buy_credit_g,R.drawable.website_icon,R.drawable.rates_icon,R.drawable.facebook_icon,R.drawable.twitter_icon,R.drawable.faq_icon,R.drawable.licence_icon,R.drawable.support};

    private void showComingSoonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setPositiveButton("Ok", null);
        builder.setMessage("Coming Soon!");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public View getView(final int position, View view, ViewGroup parent) {

        if(view == null) {
            view = inflater.inflate(R.layout.more_item, parent, false);
            MoreTabHolder viewHolder = new MoreTabHolder();
            viewHolder.moreText = (TextView) view.findViewById(R.id.moreText);
            viewHolder.moreIcon = (ImageView) view.findViewById(R.id.moreIcon);
            view.setTag(viewHolder);
        }
        MoreTabHolder holder = (MoreTabHolder) view.getTag();
        holder.moreText.setText(blablaMore[position]);
        // The icon bitmap is fetched by drawable id through the image manager returned by
        // BlaBlaHome.
        holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(resourceIds[position]));
        return view;
    }

    public static class MoreTabHolder {
        TextView moreText;
        ImageView moreIcon;
    }
}
