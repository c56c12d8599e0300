/*
 * Returns the chosen circle role to the caller and closes on the first tap. "attentionType" is 1
 * for the admin row and 0 otherwise, with the matching localized name under "authorityName".
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;

/**
 * Picks a member's role in the circle: 1 admin or 0 ordinary; returns "attentionType" and its
 * name as "authorityName".
 */
public class AttentionTypeActivity extends BaseCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_type);
        findViewById(R.id.layout_admin).setOnClickListener(this);
        findViewById(R.id.layout_normal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two rows have this listener, so anything that is not the admin row counts as
        // the ordinary row.
        boolean admin = v.getId() == R.id.layout_admin;
        Intent intent = new Intent();
        intent.putExtra("attentionType", admin ? 1 : 0);
        intent.putExtra("authorityName", getString(admin ? R.string.family_text_admin : R.string.family_text_normal));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getTitleRes() {
        return R.string.attention_type_title;
    }
}
