/*
 * Edits one family member of a circle: the member's relation to the child, the member's circle
 * level, and removal from the circle. The FamilyData passed to start is read in onCreate and then
 * changed in place as SelectRelationActivity and AttentionTypeActivity return results. Saving
 * sends the level change, if there is one, and then the relation change, and posts a
 * FamilyModifiedEvent on success. The toolbar delete item appears only when a level 1 or level 2
 * user views someone else. After confirmation it removes the member and posts an IdEvent.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.event.FamilyModifiedEvent;
import com.fentelin.qxkj.event.IdEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.FamilyData;

import org.greenrobot.eventbus.EventBus;

public class ModifyFamilyActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Shared by all handlers and changed by onActivityResult, so saving and deleting use the most
     * recently picked relation id and level.
     */
    private FamilyData family;
    private EditText nameEdit;
    private TextView relationView;
    private TextView attentionView;
    /**
     * Level the member had when the screen opened; onClick compares it with family.attentionType
     * to decide whether a level change must be sent.
     */
    private int attentionType;

    private static final int REQUEST_RELATION = 201;
    private final static int REQUEST_ATTENTION = 202;

    /**
     * A null family starts nothing, because onCreate reads family's fields without a null check.
     */
    public static void start(Context context, FamilyData family) {
        if (family != null) {
            Intent intent = new Intent(context, ModifyFamilyActivity.class);
            intent.putExtra("family", family);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the reads of family below; the extra is the object that was passed to
        // start.
        family = getIntent().getParcelableExtra("family");
        setContentView(R.layout.activity_modify_family);
        attentionType = family.attentionType;
        nameEdit = (EditText) findViewById(R.id.name);
        relationView = (TextView) findViewById(R.id.relation);
        attentionView = (TextView) findViewById(R.id.attentionType);
        nameEdit.setText(family.relname);
        relationView.setText(family.gxName);
        findViewById(R.id.save_ok).setOnClickListener(this);
        findViewById(R.id.layout_relation).setOnClickListener(this);
        // The level picker is enabled only when the current user's level in this circle, looked up
        // by the circle id cast to int, is 2, the value shown below as 圈主.
        if (AccountManager.getUserInfo2().attentionType.get((int) family.circleId) == 2) {
            findViewById(R.id.layout_attention).setOnClickListener(this);
        }
        // A member who is at level 2 cannot have their level changed, so the listener set above is
        // removed again.
        if (family.attentionType == 2) {
            attentionView.setText("圈主");
            findViewById(R.id.layout_attention).setOnClickListener(null);
        } else if (family.attentionType == 1) {
            attentionView.setText("管理员");
        } else {
            attentionView.setText("普通亲友");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_ok:
                // The relation text is sent as the name alongside family.gxid; onActivityResult
                // updates the id and the text together.
                final String relation = relationView.getText().toString();
                if (TextUtils.isEmpty(relation)) {
                    XLTToast.makeText(this, R.string.family_with_baby_relation_hint).show();
                } else {
                    showProgress(R.string.main_processing);
                    // The level change is sent first and without a callback, so its outcome is
                    // neither awaited nor reported; only the relation request drives the progress
                    // dialog and the toasts.
                    if (attentionType != family.attentionType) {
                        // modify attention type
                        UserApi.setCircleManager(family.circleId, family.uid, family.attentionType, null);
                    }
                    UserApi.modifyRelationship(family.uid, family.babyid, family.gxid, relation,
                            new ResponseCallback() {

                                @Override
                                public void onResponse(Object result, ApiError error) {
                                    handleResult((ObjectCode) result, error);
                                }

                                private void handleResult(ObjectCode result, ApiError error) {
                                    dismissProgress();
                                    // Success needs both no error and a non-null result; in either
                                    // case the screen stays open afterwards.
                                    if (error == null && result != null) {
                                        EventBus.getDefault().post(
                                                new FamilyModifiedEvent(family.memberId, family.attentionType,
                                                        family.gxid, relation));
                                        XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_modify_success)
                                                .show();
                                    } else {
                                        XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_modify_fail)
                                                .show();
                                    }
                                }

                            });
                }
                break;
            case R.id.layout_relation:
                Intent intent = new Intent(this, SelectRelationActivity.class);
                intent.putExtra("gxid", family.gxid);
                intent.putExtra("gxname", family.gxName);
                // The picker's answer returns to onActivityResult under REQUEST_RELATION with
                // relationId and relationName extras.
                startActivityForResult(intent, REQUEST_RELATION);
                break;
            case R.id.layout_attention:
                Intent intent2 = new Intent(this, AttentionTypeActivity.class);
                intent2.putExtra("attentionType", family.attentionType);
                startActivityForResult(intent2, REQUEST_ATTENTION);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result with no data or without RESULT_OK is ignored and the previous choice stays;
            // a missing relationId extra would give id 0.
            case REQUEST_RELATION:
                if (data != null && resultCode == RESULT_OK) {
                    family.gxid = data.getIntExtra("relationId", 0);
                    relationView.setText(data.getStringExtra("relationName"));
                }
                break;
            case REQUEST_ATTENTION:
                if (data != null && resultCode == android.app.Activity.RESULT_OK) {
                    // Overwrites the member's level in place, while the original stays in
                    // attentionType for the change check on save.
                    family.attentionType = data.getIntExtra("attentionType", 0);
                    attentionView.setText(data.getStringExtra("authorityName"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.fill_relation_modify;
    }

    @Override
    protected int getMenuRes() {
        // Delete is offered only for other members, and only when the current user's level in the
        // circle is 1 or 2; otherwise 0 means no menu.
        if (family.uid != AccountManager.getUserInfo2().uid) {
            int ownerType = AccountManager.getUserInfo2().attentionType.get((int) family.circleId);
            if (ownerType == 2 || ownerType == 1) {
                return R.menu.menu_delete;
            }
        }
        return 0;
    }

    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        // Any toolbar item reaches this method, since getMenuRes only ever offers the delete menu.
        // A member at level 1 must first be lowered to a regular member and saved, as the tip text
        // says.
        if (family.attentionType == 1) {
            String tip = "不能删除管理员，请先把亲友设置为普通亲友，然后保存，再删除";
            XLTToast.makeText(this, tip).show();
        } else {
            final CommonAlertDialog dialog = new CommonAlertDialog(this);
            dialog.setTitle(R.string.main_prompt);
            // Not cancelable, so only the two buttons close the dialog.
            dialog.setCancelable(false);
            dialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setMessage(R.string.alter_family_delete);
            dialog.setPositiveButton(getString(android.R.string.yes), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showProgress(R.string.main_processing);
                    // Removes the member by calling attentionCircle with 0 and false; on success
                    // it posts an IdEvent with the member id and finishes, and on failure the
                    // screen stays open.
                    CircleApi.attentionCircle(family.circleId, family.uid, 0, false,
                            new ResponseCallback() {

                                @Override
                                public void onResponse(Object result, ApiError error) {
                                    handleResult((ObjectCode) result, error);
                                }

                                private void handleResult(ObjectCode result, ApiError error) {
                                    dismissProgress();
                                    if (error == null) {
                                        EventBus.getDefault().post(new IdEvent(family.memberId));
                                        XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_delete_success)
                                                .show();
                                        finish();
                                    } else {
                                        XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_delete_fail)
                                                .show();
                                    }
                                }

                            });
                }
            });
            dialog.show();
        }

    }
}
