package com.hl.ello.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belteza.common.ui.base.BaseActivity;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.R;
import com.hl.ello.network.ChatApi;
import com.hl.ello.util.ElloCommon;

/**
 * Renames the user's display name on the server and, once accepted, in the app; then returns to
 * the profile screen.
 */
public class ActivityRenameDisplayName extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ello_activity_rename);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final EditText nameInput = (EditText) findViewById(R.id.rename_text);
        nameInput.setText(ElloCommon.getDisplayName());
        findViewById(R.id.rename_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(ActivityRenameDisplayName.this, "Please enter display name", Toast.LENGTH_LONG).show();
                    return;
                }
                new AsyncTask<Void, Void, BaseResponse>() {
                    @Override
                    protected BaseResponse doInBackground(Void... params) {
                        return ChatApi.renameProfile(name, ElloCommon.getMobileNumber());
                    }

                    @Override
                    protected void onPostExecute(BaseResponse response) {
                        if (response != null && response.isSuccess()) {
                            ElloCommon.setDisplayName(name);
                            finish();
                        } else {
                            Toast.makeText(ActivityRenameDisplayName.this,
                                    response == null ? "Rename failed" : response.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        });
    }
}
