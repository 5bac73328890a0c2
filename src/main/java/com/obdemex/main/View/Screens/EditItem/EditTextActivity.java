/*
 * A single-field text editor that opens with the text passed under INTENT_TEXT_START, or empty,
 * with the caret at the end and focus on the field. Shortly after each resume it asks for the soft
 * keyboard. The right action-bar button returns the text under INTENT_RESULT_TEXT with RESULT_OK
 * and closes, but only if the text is not blank. The left button acts as back, so no result is
 * set.
 */
package com.obdemex.main.View.Screens.EditItem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

public class EditTextActivity extends BaseActivity implements ActionBarLogoFragment.OnRightButtonClick, ActionBarLogoFragment.OnLeftButtonClick {

    /**
     * Extra keys: the caller reads INTENT_RESULT_TEXT from the result and sends INTENT_TEXT_START
     * to prefill the field.
     */
    public final static String INTENT_RESULT_TEXT = "INTENT_RESULT_TEXT";
    public final static String INTENT_TEXT_START = "TEXT_START";

    private EditText editTextRecommendation;
    private String resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getIntent().getExtras();
        // With no extras or no start key, the field begins empty.
        if (params != null && params.containsKey(INTENT_TEXT_START)) {
            resultText = params.getString(INTENT_TEXT_START);
        } else {
            resultText = "";
        }
        editTextRecommendation = (EditText) findViewById(R.id.recommendation_edit_text);
        editTextRecommendation.setText(resultText);
        // The caret goes after the last character, so for "abc" the selection is 3.
        editTextRecommendation.setSelection(editTextRecommendation.getText().length());
        editTextRecommendation.requestFocus();

        mActionBarLogoFragment.setOnRightButtonClick(this);
    }

    @Override
    protected void onResume() {
        // The request is delayed 200 ms so the field has had time to take focus. A showSoftInput
        // call made too early can be ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextRecommendation, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
        super.onResume();
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_edit_text;
    }

    @Override
    protected boolean isBehindViewEnabled() {
        return false;
    }

    @Override
    protected boolean isLocationServiceNeeded() {
        return false;
    }

    @Override
    protected Bundle getActionBarBundle() {
        Bundle bund = super.getActionBarBundle();
        // The back and done drawables and the title text are added to the base action-bar
        // arguments.
        bund.putInt("ActionBarFragment.left_button_draw", R.drawable.btn_back);
        bund.putInt("ActionBarFragment.right_button_draw", R.drawable.btn_done);
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.addRecommendationTopBar));
        return bund;
    }

    @Override
    public void onRightButtonClick() {
        resultText = editTextRecommendation.getText().toString();
        // Whitespace-only input fails the trim check, so for "   " nothing happens and the screen
        // stays open.
        if (resultText != null && resultText.length() > 0 && resultText.trim().length() > 0) {
            Intent resultTextIntent = new Intent();
            resultTextIntent.putExtra(INTENT_RESULT_TEXT, resultText);
            setResult(android.app.Activity.RESULT_OK, resultTextIntent);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before finish so it does not linger over the calling screen.
            imm.hideSoftInputFromWindow(editTextRecommendation.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public void onLeftButtonClick() {
        onBackPressed();
    }

    @Override
    public boolean isActivityAddNewRecommendationFlow() {
        return true;
    }
}
