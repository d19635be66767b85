/*
 * Subclasses fix the picture, title and description resource ids in their constructors;
 * onCreateView inflates the shared page layout and sets all three on it.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitevan.R;

/**
 * A page of the mini-call help pager: a picture, a title and a description.
 */
public abstract class MinicallHelpPage extends Fragment {
    private final int image;
    private final int title;
    private final int description;

    /**
     * The ids live in final fields rather than in arguments. This works because each subclass has
     * a no-argument constructor that passes fixed ids, and the framework calls that constructor
     * when it recreates a fragment.
     */
    protected MinicallHelpPage(int image, int title, int description) {
        this.image = image;
        this.title = title;
        this.description = description;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.minicall_help_page, container, false);
        ((ImageView) view.findViewById(R.id.help_image)).setImageResource(image);
        ((TextView) view.findViewById(R.id.help_title)).setText(title);
        ((TextView) view.findViewById(R.id.help_description)).setText(description);
        return view;
    }
}
