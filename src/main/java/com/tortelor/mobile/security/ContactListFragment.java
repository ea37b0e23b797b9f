/*
 * Base for screens that list phone numbers. A subclass sets recyclerView and contactFilter before
 * onActivityCreated, which builds a StringListAdapter with that filter. The floating button asks
 * for READ_CONTACTS if it is not granted and then opens the system phone-number picker. The chosen
 * number is read from the returned URI and added to the adapter. Request codes 2001 (permission)
 * and 3001 (picker) link each result back to its step.
 */
package com.tortelor.mobile.security;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ContactListFragment extends MenuFragment {

    protected RecyclerView recyclerView;
    protected String contactFilter;
    private StringListAdapter contactAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.contactAdapter = new StringListAdapter(this.host, this.contactFilter);

        this.recyclerView.setAdapter(this.contactAdapter);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.host));
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);

        if (view.getId() == R.id.main_floating_button) {
            if (PermissionsFragment.isPermissionGranted(this.host, "android.permission.READ_CONTACTS")) {
                pickContact();
            } else {
                ActivityCompat.requestPermissions(this.host, new String[]{"android.permission.READ_CONTACTS"}, 2001);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the phone number picker started in pickContact()
        if (resultCode == Activity.RESULT_OK && requestCode == 3001 && data.getData() != null) {
            Cursor c = this.host.getContentResolver().query(data.getData(), null, null, null, null);
            if (c == null) return;
            if (c.moveToFirst()) {
                // Column "data1" holds the number in a phone-data row. Only the first row is used,
                // and the cursor is closed afterwards.
                String phoneNum = c.getString(c.getColumnIndex("data1"));
                this.contactAdapter.addItem(phoneNum);
            }
            c.close();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the current grant state instead of grantResults. A grant opens the picker at
        // once.
        if (requestCode == 2001 && PermissionsFragment.isPermissionGranted(this.host, "android.permission.READ_CONTACTS")) {
            pickContact();
        }
    }

    private void pickContact() {
        Intent intent = new Intent("android.intent.action.PICK");
        // The phone_v2 type limits the picker to phone-number entries, so the result URI points to
        // one number row.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        this.host.startActivityForResult(intent, 3001);
    }
}
