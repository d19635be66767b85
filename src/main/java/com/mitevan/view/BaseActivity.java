/*
 * An AppCompat activity base whose setToolBarTitle sets the activity title, which AppCompat shows
 * in its action bar.
 */
package com.mitevan.view;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chat generation's own activities (message details, through AbstractFragmentActivity):
 * a plain AppCompat activity whose screens name themselves in the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public void setToolBarTitle(String title) {
        setTitle(title);
    }
}
