/*
 * Lets the user pick a school from a server list for a given province, city and area, narrow it by
 * typed text, and return the chosen name and id to the caller. onCreate wires a vertical
 * RecyclerView to SchoolAdapter, reads the three location strings from the Intent, then calls
 * getProgressDialog, which requests the list through UserApi.getSchoolList and attaches the filter
 * watcher to the query field. The full list is held in schools while the adapter keeps its own
 * copy in items, so filtering changes what is shown without losing the source list. Tapping a row
 * copies its name into the query field and records its id; the OK menu item returns the field's
 * trimmed text together with that id.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.ReqSchoolData;

import java.util.LinkedList;

public class SelectSchoolActivity extends BaseCompatActivity {
    private RecyclerView schoolList;
    private EditText queryEdit;
    /**
     * Full list from the last successful response; replaced, not merged, on each load.
     */
    LinkedList<SchoolData> schools = new LinkedList<>();
    /**
     * Reused on every keystroke: cleared, refilled, then copied into the adapter.
     */
    LinkedList<SchoolData> filteredSchools = new LinkedList<>();
    /**
     * Id of the most recently tapped row; 0 until a row is tapped, and typing afterwards does not
     * change it.
     */
    long selectedSchoolId = 0;
    private SchoolAdapter schoolAdapter;
    /**
     * These empty defaults hold only when there is no Intent; getStringExtra returns null for a
     * missing extra, so the values sent to the request can be null.
     */
    private String province="";
    private String city="";
    private String area="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        queryEdit = (EditText) findViewById(R.id.query);
        schoolList = (RecyclerView) findViewById(R.id.rlv_school);
        schoolList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        schoolList.setLayoutManager(layoutManager);
        schoolAdapter = new SchoolAdapter(this);
        schoolList.setAdapter(schoolAdapter);
        Intent intent = getIntent();
        if(intent!=null){
            province=intent.getStringExtra("province");
            city=intent.getStringExtra("city");
            area=intent.getStringExtra("area");
        }
        getProgressDialog();
    }

    private void getProgressDialog() {
        UserApi.getSchoolList(province, city, area, new ResponseCallback() {
            @Override
            public void onResponse(Object obj, ApiError error) {
                handleSchools((ReqSchoolData) obj, error);
            }

            public void handleSchools(ReqSchoolData reqSchoolData, ApiError error) {
                // A failed or empty response leaves the current list and the adapter untouched.
                if (error == null && reqSchoolData != null && reqSchoolData.list != null) {
                    schools = reqSchoolData.list;
                    schoolAdapter.setItems(reqSchoolData.list);
                }
            }

        });

        // Filter the loaded schools by the typed name
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filteredSchools.clear();
                // Nothing is shown until the list has loaded. An empty query matches every name,
                // because contains with an empty string is true, so clearing the field restores
                // the full list.
                if (queryEdit.getText() != null && schools.size() > 0) {
                    String name = queryEdit.getText().toString();
                    for (SchoolData school : schools) {
                        // Case-sensitive substring test anywhere in the name: typing "Hill"
                        // matches "North Hill" but not "north hill".
                        if (school.name.contains(name)) {
                            filteredSchools.add(school);
                        }
                    }
                    schoolAdapter.setItems(filteredSchools);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    protected int getTitleRes() {
        return R.string.user_select_school;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_main_ok;
    }

    @Override
    protected void onToolbarMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_main_ok:
             // The returned name is the field text, so a name typed without tapping a row goes
             // back with the previous selectedSchoolId, or 0.
             String schoolName=queryEdit.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("schoolname", schoolName);
                intent.putExtra("schoolid",selectedSchoolId);
                setResult(RESULT_OK,intent);
                finish();

                break;
        }
    }

    /**
     * Holds one row's name label; taps are handled by the listener set in inflateItem, not by this
     * onClick.
     */
    private class SchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;

        public SchoolViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
        }

        @Override
        public void onClick(View view) {

        }

    }

    private class SchoolAdapter extends RecyclerView.Adapter<SchoolViewHolder> {
        private LayoutInflater inflater;
        LinkedList<SchoolData> items = new LinkedList<>();

        public SchoolAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given list rather than keeping it, so a later clear of filteredSchools does
         * not change the rows shown; a null argument is ignored.
         */
        public void setItems(LinkedList<SchoolData> schools) {
            if (schools != null) {
                items.clear();
                items.addAll(schools);
                notifyDataSetChanged();
            }
        }

        public SchoolViewHolder inflateItem(ViewGroup parent, int i) {
            View view = inflater.inflate(R.layout.item_select_school, parent, false);
            final SchoolViewHolder schoolViewHolder = new SchoolViewHolder(view);
            schoolViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at tap time rather than when the holder is created, since a
                    // holder is reused for different rows; the bounds check guards against a list
                    // that changed after layout.
                    int pos = schoolViewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && pos < items.size()) {
                        SchoolData schoolData = items.get(pos);
                        if (schoolData != null) {
                            // Setting the text fires the watcher, which refilters the rows to
                            // those whose names contain this name.
                            queryEdit.setText(schoolData.name);
                            selectedSchoolId = schoolData.schoolid;
                        }
                    }
                }
            });
            return schoolViewHolder;
        }

        public void bindItem(SchoolViewHolder schoolViewHolder, int i) {
            SchoolData schoolData = items.get(i);
            schoolViewHolder.nameText.setText(schoolData.name);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SchoolViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateItem(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(SchoolViewHolder schoolViewHolder, int i) {
            bindItem(schoolViewHolder, i);
        }
    }
}
