/*
 * Shows an edit field prefilled from the "gxname" extra and, when the toolbar OK item is tapped,
 * returns the trimmed text under "relationName" with RESULT_OK; blank input keeps the screen open
 * with a hint toast.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;

/**
 * Enters a relation to the baby that is not among the fixed ones; returns it as "relationName".
 */
public class InputRelationActivity extends BaseCompatActivity {
    private EditText relationEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_relation);
        relationEdit = (EditText) findViewById(R.id.et_relation);
        String name = getIntent().getStringExtra("gxname");
        if (name != null) {
            relationEdit.setText(name);
        }
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        // Trimming first makes input of only spaces count as empty, so it is rejected.
        String name = relationEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showShortToast(getString(R.string.family_with_baby_relation_hint));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("relationName", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getTitleRes() {
        return R.string.family_with_baby_relation;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_main_ok;
    }
}
