/*
 * Reads attachment rows from CommonTables, builds each download URL from a stored folder and a
 * stored file name, and hands the list to AttachmentAdapter. The list comes from
 * TextRowAdapter.showList, which sets up the layout and toolbar. The list is rebuilt after any
 * permission result, so AttachmentAdapter starts again from the reloaded rows.
 */
package com.rallelin.sangam2017.DashBoardData;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rallelin.sangam2017.Events.TextRowAdapter;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Speakers.AttachmentAdapter;
import com.rallelin.sangam2017.db.CommonTables;
import com.rallelin.sangam2017.model.AttachmentData;

import java.sql.SQLException;
import java.util.ArrayList;

/** The stored attachments, each downloadable and then openable through AttachmentAdapter. */
public class DashBoardAttachment extends AppCompatActivity {
    /**
     * Kept so that loadAttachments can set a new adapter each time it runs.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = TextRowAdapter.showList(this, "Attachments");
        loadAttachments();
    }

    private void loadAttachments() {
        ArrayList<AttachmentData> attachments = new ArrayList<>();
        CommonTables tables = new CommonTables(this);
        try {
            tables.open();
            Cursor cursor = tables.getAttachments();
            while (cursor.moveToNext()) {
                AttachmentData attachment = new AttachmentData();
                attachment.setName(cursor.getString(cursor.getColumnIndex(CommonTables.ATTACHMENT_NAME)));
                attachment.setDescription(cursor.getString(cursor.getColumnIndex(CommonTables.ATTACHMENT_DESC)));
                // The server path of the file: its folder and its file name.
                String path = cursor.getString(cursor.getColumnIndex(CommonTables.ATTACHMENT_PATH));
                String file = cursor.getString(cursor.getColumnIndex(CommonTables.ATTACHMENT_FILE));
                // Null columns become "" so the join below never gives the text "null".
                path = path == null ? "" : path;
                file = file == null ? "" : file;
                // "docs/" + "a.pdf" and "docs" + "a.pdf" both give "docs/a.pdf"; an empty file
                // name leaves the path unchanged.
                attachment.setUrl(path.endsWith("/") || file.isEmpty() ? path + file : path + "/" + file);
                attachments.add(attachment);
            }
            cursor.close();
            tables.close();
            // The adapter is only set when the query succeeded; after an SQLException the list has
            // no adapter and the empty message shows.
            recyclerView.setAdapter(new AttachmentAdapter(this, attachments));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        findViewById(R.id.txtEmpty).setVisibility(attachments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the request code or result, the list is rebuilt with a fresh adapter.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadAttachments();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
