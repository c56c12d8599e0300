/*
 * Lets the user pick a school for the province, city and area passed at launch, and hands the
 * choice to other components through EventBus. onCreate sets up an empty list, then
 * getProgressDialog fetches the schools once and appends them. Typing clears any earlier choice,
 * shows the list and filters it by the text. Tapping a row fills the field, keeps that school and
 * hides the list. The OK menu item posts a SchoolHolder and finishes, or shows a toast when
 * nothing is chosen.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.event.SchoolHolder;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.ReqSchoolData;
import com.fentelin.qxkj.ui.school.adapter.SchoolSelectAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ModifySchoolNameActivity extends BaseCompatActivity implements AdapterView.OnItemClickListener {
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String AREA = "area";
    private EditText schoolNameInput;
    private ListView listView;
    private SchoolSelectAdapter schoolAdapter;
    /**
     * These defaults are overwritten in onCreate by getStringExtra, which gives null when an extra
     * is missing.
     */
    private String province = "";
    private String city = "";
    private String area = "";
    private SchoolData selectedSchool;

    public static void start(Context context, String province, String city, String area) {
        Intent intent = new Intent(context, ModifySchoolNameActivity.class);
        intent.putExtra(PROVINCE, province);
        intent.putExtra(CITY, city);
        intent.putExtra(AREA, area);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_school_name);
        listView = (ListView) findViewById(R.id.list);
        schoolAdapter = new SchoolSelectAdapter(this, new ArrayList<>());
        listView.setAdapter(schoolAdapter);
        listView.setOnItemClickListener(this);

        schoolNameInput = (EditText) findViewById(R.id.et_school_name);
        schoolNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including the setText in onItemClick. Any edit therefore
                // cancels an earlier pick until a row is tapped again.
                selectedSchool = null;
                listView.setVisibility(View.VISIBLE);
                schoolAdapter.filterSchools(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        province = getIntent().getStringExtra(PROVINCE);
        city = getIntent().getStringExtra(CITY);
        area = getIntent().getStringExtra(AREA);
        getProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Clears the whole name at once. Through the watcher, this also drops the selection
            // and refilters with empty text.
            schoolNameInput.setText("");
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getProgressDialog() {
        UserApi.getSchoolList(province, city, area, new ResponseCallback() {
            @Override
            public void onResponse(Object o, ApiError error) {
                handleSchoolResponse((ReqSchoolData) o, error);
            }

            public void handleSchoolResponse(ReqSchoolData reqSchoolData, ApiError error) {
                // Data is used only with no error and a non-null list. A null result without an
                // error shows nothing and no message. addAll appends, so each extra call would add
                // the schools again.
                if (error == null && reqSchoolData != null && reqSchoolData.list != null) {
                    schoolAdapter.addAll(reqSchoolData.list);
                    schoolAdapter.notifyDataSetChanged();
                } else if (error != null) {
                    showShortToast(error.getErrorMessage());
                }
            }
        });
    }

    @Override
    protected void onToolbarMenuItem(MenuItem menuItem) {
        // Other menu items are ignored.
        if (menuItem.getItemId() == R.id.menu_main_ok) {
            if (selectedSchool == null) {
                showShortToast("未选择学校");
            } else {
                EventBus.getDefault().post(new SchoolHolder(selectedSchool));
                finish();
            }
        }
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_main_ok;
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_text_school;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SchoolData schoolData = schoolAdapter.getItem(position);
        if (schoolData != null) {
            // setText runs first because the watcher clears selectedSchool and shows the list.
            // Setting the school and hiding the list afterwards keeps the pick.
            schoolNameInput.setText(schoolData.name);
            selectedSchool = schoolData;
            schoolNameInput.setSelection(schoolNameInput.length());
            listView.setVisibility(View.GONE);
        }
    }
}
