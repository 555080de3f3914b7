/*
 * Lets the user name a new community and create it from contacts chosen on an earlier screen. The
 * contacts come from the intent extra SELECTED_CONTACTS and are shown in a list. Tapping the
 * floating button passes the trimmed name and the same list to CreateCommunityTask.
 */
package com.hl.ello.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belteza.common.ui.base.BaseActivity;
import com.hl.ello.R;
import com.hl.ello.adapter.SelectedContactsAdapter;
import com.hl.ello.model.Contact;
import com.hl.ello.util.task.CreateCommunityTask;

import java.util.ArrayList;

public class NewCommunityActivity extends BaseActivity {
    private SelectedContactsAdapter adapter;
    private RecyclerView recyclerView;
    private android.support.design.widget.FloatingActionButton createButton;
    private EditText nameEditText;
    private Context context;
    /**
     * The empty list is replaced in onCreate by the intent extra, which is null if the extra is
     * absent.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ello_activity_new_community);
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.new_group_recycler_view);
        createButton = (android.support.design.widget.FloatingActionButton) findViewById(R.id.fabGroupCreate);
        nameEditText = (EditText) findViewById(R.id.group_name_edit_text);
        // Kept so the click listener can hand this activity to the task.
        context = this;

        contacts = getIntent().getParcelableArrayListExtra("SELECTED_CONTACTS");

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString().trim();
                // Because the name is trimmed, a name of only spaces is also rejected with a toast
                // and no task is started.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), "Community name is required", Toast.LENGTH_LONG).show();
                    return;
                }
                // Each tap starts a new task, so tapping repeatedly creates repeated tasks.
                new CreateCommunityTask(context, name, contacts).execute();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shows the same list object that is passed to the task.
        adapter = new SelectedContactsAdapter(contacts);
        recyclerView.setAdapter(adapter);
        // Up to 20 off-screen item views are kept so they are not rebound while scrolling.
        recyclerView.setItemViewCacheSize(20);
    }
}
