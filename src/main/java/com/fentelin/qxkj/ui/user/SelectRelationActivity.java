/*
 * Shows 25 preset relation labels plus a custom-entry option, highlights the one matching the id
 * passed in, and returns the user's choice to the caller. onCreate looks up the 25 TextViews and
 * reads the current id and name from the launching Intent. onClick turns a tap into an id and a
 * label, and either finishes at once or, for the custom option, launches InputRelationActivity and
 * waits. onActivityResult then completes the custom path using selectedRelationId, which onClick
 * must set to 100 before the input screen starts. Both exits send the same extras, relationId and
 * relationName, with RESULT_OK.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;

public class SelectRelationActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Request code for the custom-name screen; onActivityResult acts only on results carrying this
     * code, so the two uses must stay equal.
     */
    private static final int REQUEST_INPUT_RELATION = 0x12d;
    /**
     * One field per preset label, relation_1 to relation_25; the digit in each name is also the
     * relation id used by onCreate and onClick, so a field's number must match its view id and its
     * relation id.
     */
    private TextView relationView1,relationView2,relationView3,relationView4, relationView5, relationView6,relationView7,relationView8,relationView9,relationView10,
            relationView11,relationView12,relationView13,relationView14, relationView15, relationView16,relationView17,relationView18,relationView19,relationView20,
            relationView21,relationView22,relationView23,relationView24,relationView25;
    /**
     * Id sent back as relationId: 1 to 25 for a preset, 100 for a custom entry, 0 until something
     * is chosen. It is a field rather than a local because the custom path reads it later, in
     * onActivityResult.
     */
    int selectedRelationId = 0;
    /**
     * Relation id the caller passed in as gxid; 0 when that extra is missing.
     */
    private int gxId;
    /**
     * Relation name the caller passed in; it is only forwarded, and only when gxId is 100.
     */
    private String gxName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_relation);
        // All 25 views must be looked up before the switch below, which calls a method on one of
        // them chosen by gxId.
        relationView1 = (TextView) findViewById(R.id.relation_1);
        relationView2 = (TextView) findViewById(R.id.relation_2);
        relationView3 = (TextView) findViewById(R.id.relation_3);
        relationView4 = (TextView) findViewById(R.id.relation_4);
        relationView5 = (TextView) findViewById(R.id.relation_5);
        relationView6 = (TextView) findViewById(R.id.relation_6);
        relationView7 = (TextView) findViewById(R.id.relation_7);
        relationView8 = (TextView) findViewById(R.id.relation_8);
        relationView9 = (TextView) findViewById(R.id.relation_9);
        relationView10 = (TextView) findViewById(R.id.relation_10);
        relationView11 = (TextView) findViewById(R.id.relation_11);
        relationView12 = (TextView) findViewById(R.id.relation_12);
        relationView13 = (TextView) findViewById(R.id.relation_13);
        relationView14 = (TextView) findViewById(R.id.relation_14);
        relationView15 = (TextView) findViewById(R.id.relation_15);
        relationView16 = (TextView) findViewById(R.id.relation_16);
        relationView17 = (TextView) findViewById(R.id.relation_17);
        relationView18 = (TextView) findViewById(R.id.relation_18);
        relationView19 = (TextView) findViewById(R.id.relation_19);
        relationView20 = (TextView) findViewById(R.id.relation_20);
        relationView21 = (TextView) findViewById(R.id.relation_21);
        relationView22 = (TextView) findViewById(R.id.relation_22);
        relationView23 = (TextView) findViewById(R.id.relation_23);
        relationView24 = (TextView) findViewById(R.id.relation_24);
        relationView25 = (TextView) findViewById(R.id.relation_25);
        Intent intent = getIntent();
        gxId=intent.getIntExtra("gxid",0);
        gxName=intent.getStringExtra("gxname");
        // Marks the caller's current choice: gxid 7, for example, gives relationView7 the selected
        // background. Ids outside 1 to 25, including 0 and the custom id 100, match no case, so no
        // preset is highlighted.
        switch(gxId){
            case 1:
                relationView1.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 2:
                relationView2.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 3:
                relationView3.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 4:
                relationView4.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 5:
                relationView5.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 6:
                relationView6.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 7:
                relationView7.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 8:
                relationView8.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 9:
                relationView9.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 10:
                relationView10.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 11:
                relationView11.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 12:
                relationView12.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 13:
                relationView13.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 14:
                relationView14.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 15:
                relationView15.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 16:
                relationView16.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 17:
                relationView17.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 18:
                relationView18.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 19:
                relationView19.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 20:
                relationView20.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 21:
                relationView21.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 22:
                relationView22.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 23:
                relationView23.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 24:
                relationView24.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 25:
                relationView25.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            default:
                break;
        }
    }



    @Override
    protected int getTitleRes() {
        // Title string resource supplied to BaseCompatActivity for this screen.
        return R.string.family_with_baby_relation;
    }

    @Override
    public void onClick(View view) {
        // Stays empty unless a preset case reads a label; a view id matched by no case reaches the
        // result code below with this empty name and whatever selectedRelationId already held.
        String relationName="";
        // Each preset case maps view id relation_N to the number N and takes the text shown on
        // that view as the name, so the caller receives exactly the label the user saw.
        switch (view.getId()) {
            case R.id.relation_1:
                selectedRelationId = 1;
                relationName=relationView1.getText().toString();
                break;
            case R.id.relation_2:
                selectedRelationId = 2;
                relationName=relationView2.getText().toString();
                break;
            case R.id.relation_3:
                selectedRelationId = 3;
                relationName=relationView3.getText().toString();
                break;
            case R.id.relation_4:
                selectedRelationId = 4;
                relationName=relationView4.getText().toString();
                break;
            case R.id.relation_5:
                selectedRelationId = 5;
                relationName=relationView5.getText().toString();
                break;
            case R.id.relation_6:
                selectedRelationId = 6;
                relationName=relationView6.getText().toString();
                break;
            case R.id.relation_7:
                selectedRelationId = 7;
                relationName=relationView7.getText().toString();
                break;
            case R.id.relation_8:
                selectedRelationId = 8;
                relationName=relationView8.getText().toString();
                break;
            case R.id.relation_9:
                selectedRelationId = 9;
                relationName=relationView9.getText().toString();
                break;
            case R.id.relation_10:
                selectedRelationId = 10;
                relationName=relationView10.getText().toString();
                break;
            case R.id.relation_11:
                selectedRelationId = 11;
                relationName=relationView11.getText().toString();
                break;
            case R.id.relation_12:
                selectedRelationId = 12;
                relationName=relationView12.getText().toString();
                break;
            case R.id.relation_13:
                selectedRelationId = 13;
                relationName=relationView13.getText().toString();
                break;
            case R.id.relation_14:
                selectedRelationId = 14;
                relationName=relationView14.getText().toString();
                break;
            case R.id.relation_15:
                selectedRelationId = 15;
                relationName=relationView15.getText().toString();
                break;
            case R.id.relation_16:
                selectedRelationId = 16;
                relationName=relationView16.getText().toString();
                break;
            case R.id.relation_17:
                selectedRelationId = 17;
                relationName=relationView17.getText().toString();
                break;
            case R.id.relation_18:
                selectedRelationId = 18;
                relationName=relationView18.getText().toString();
                break;
            case R.id.relation_19:
                selectedRelationId = 19;
                relationName=relationView19.getText().toString();
                break;
            case R.id.relation_20:
                selectedRelationId = 20;
                relationName=relationView20.getText().toString();
                break;
            case R.id.relation_21:
                selectedRelationId = 21;
                relationName=relationView21.getText().toString();
                break;
            case R.id.relation_22:
                selectedRelationId = 22;
                relationName=relationView22.getText().toString();
                break;
            case R.id.relation_23:
                selectedRelationId = 23;
                relationName=relationView23.getText().toString();
                break;
            case R.id.relation_24:
                selectedRelationId = 24;
                relationName=relationView24.getText().toString();
                break;
            case R.id.relation_25:
                selectedRelationId = 25;
                relationName=relationView25.getText().toString();
                break;
            case R.id.relation_26:
                // Custom relation: the name is entered on a separate screen
                selectedRelationId = 100;
                Intent intent = new Intent(this, InputRelationActivity.class);
                // When the caller's current relation is already custom, its name is passed along
                // under the same gxname key.
                if(gxId==100){
                    intent.putExtra("gxname",gxName);
                }
                startActivityForResult(intent, REQUEST_INPUT_RELATION);
                // Returning here skips the shared exit and keeps this screen open; the result is
                // sent from onActivityResult instead.
                return;
        }
        // Shared exit for presets: tapping relation_3, for example, sends relationId 3 and
        // relationName set to that view's text, then closes the screen.
        Intent intent2 = new Intent();
        intent2.putExtra("relationId", selectedRelationId);
       intent2.putExtra("relationName", relationName);
        setResult(RESULT_OK, intent2);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the custom-name request is handled; any other request code is ignored.
        switch (requestCode) {
            case REQUEST_INPUT_RELATION:
                // If the input screen is cancelled or returns no data, nothing is sent and this
                // screen stays open for another pick.
                if (data != null && resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("relationId", selectedRelationId);
                    // The id comes from the field set in onClick, the name from the input screen's
                    // own relationName extra.
                    intent.putExtra("relationName", data.getStringExtra("relationName"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
