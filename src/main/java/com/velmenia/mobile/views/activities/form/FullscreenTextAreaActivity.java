/*
 * Shows a passed-in text in a full-screen edit field and hands the edited text back to the
 * launching activity as a result. onCreate reads "title", "content" and "f_enabled" from the
 * launching intent, and onResume then either focuses the field and raises the keyboard or disables
 * it. Both the save menu item and the back key go through onBackPressed, which returns
 * "updated_content" with the "f_bind" value echoed back, and finish adds a slide-out animation.
 */
package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenia.mobile.R;

public class FullscreenTextAreaActivity extends AppCompatActivity {

    @BindView(R.id.fullscreenContent)
    AppCompatEditText fullscreenContent;


    //variables
    private String title = "", content = "";
    private boolean isTextareaEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_text_area);
        ButterKnife.bind(this);

        // The extras are applied only when both title and content are present; otherwise the title
        // and text stay empty and editing stays off, since isTextareaEditable defaults to false.
        if(this.getIntent().getStringExtra("title")!=null && this.getIntent().getStringExtra("content")!=null) {
            title = this.getIntent().getStringExtra("title");
            content = this.getIntent().getStringExtra("content");
            isTextareaEditable = getIntent().getBooleanExtra("f_enabled",false);
        }

        setTitle(title);
        fullscreenContent.setText(content);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isTextareaEditable) {
            fullscreenContent.requestFocus();
            // The keyboard request runs 150 ms after focus is requested, on the field's own
            // message queue.
            fullscreenContent.postDelayed((Runnable) () -> {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(fullscreenContent, 1);
            }, 150);
        }else {
            // A disabled field still shows the content, but it cannot be edited.
            fullscreenContent.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem doneItem = menu.add(getResources().getString(R.string.save));
        doneItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_check_white_24dp));

        doneItem.setOnMenuItemClickListener(item -> {
            // Routing the save item through onBackPressed means both exits produce the same result
            // intent.
            onBackPressed(); //ritorno a back pressed
            return true;
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // The text is trimmed, and f_bind is copied unchanged from the launching intent, so it is
        // null if the caller did not send it.
        resultIntent.putExtra("updated_content", fullscreenContent.getText().toString().trim());
        resultIntent.putExtra("f_bind", getIntent().getStringExtra("f_bind"));

        // The result is always RESULT_OK, even if the text was not changed.
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_from_top);
    }

}
