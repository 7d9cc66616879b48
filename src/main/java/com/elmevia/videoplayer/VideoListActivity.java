/*
 * Lists the videos in external media storage, sorted by title, and lets the user play or delete
 * them. onCreate sets up the adapter and starts an asynchronous query through QueryHandler. When
 * the query completes, its cursor is swapped into VideosAdapter, which binds each row's title and
 * formatted size into views held by ViewCache. Tapping a row, or choosing watch from the
 * long-press menu, sends a view intent for the video's content URI. Choosing delete stores that
 * URI in mDeleteUri and shows a confirmation dialog whose OK button removes the video through the
 * content resolver; mDeleteUri is saved across recreation.
 */
package com.elmevia.videoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class VideoListActivity extends ListActivity
        implements DialogInterface.OnClickListener {
    
    /**
     * Indexes into PROJECTION; each must match that array's column order, because bindView and the
     * context menu read cursor columns by these numbers.
     */
    static final int COLUMN_INDEX_ID = 0;
    static final int COLUMN_INDEX_TITLE = 1;
    static final int COLUMN_INDEX_DURATION = 2;
    static final int COLUMN_INDEX_SIZE = 3;
    static final int COLUMN_INDEX_DATE_MODIFIED = 4;
    static final int COLUMN_INDEX_PATH = 5;
    /**
     * Tokens passed to QueryHandler so onQueryComplete can tell which query finished.
     */
    static final int TOKEN_QUERY_LIST = 0;
    static final int TOKEN_QUERY_DURATION = 1;
    static final int MENU_ITEM_DELETE = 1;
    static final int DIALOG_DELETE_CONFIRMATION = 1;
    /**
     * _ID comes first because CursorAdapter takes row ids from the _id column, and those ids are
     * what onListItemClick and the context menu append to the content URI.
     */
    static final String[] PROJECTION = {
        Video.Media._ID, Video.Media.TITLE, Video.Media.DURATION,
        Video.Media.SIZE, Video.Media.DATE_MODIFIED, Video.Media.DATA};
    /**
     * Binary units used by formatSize: KB is 1024, MB is 1048576 and GB is 1073741824 bytes.
     */
    static final long KB = 1024;
    static final long MB = KB * 1024;
    static final long GB = MB * 1024;
    
    VideosAdapter mAdapter;
    QueryHandler mQueryHandler;
    /**
     * Content URI of the video awaiting delete confirmation, or null when none is pending; set by
     * onContextItemSelected and cleared by onClick.
     */
    Uri mDeleteUri;
    
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Restoring the pending URI before the managed dialog is shown again lets a confirmation
        // opened before a rotation still delete the chosen video.
        if (savedState != null) {
            mDeleteUri = savedState.getParcelable("deleteUri");
        }
        setContentView(R.layout.video_list);
        mAdapter = new VideosAdapter();
        setListAdapter(mAdapter);
        // Registering the activity makes a long press on a row call onCreateContextMenu.
        getListView().setOnCreateContextMenuListener(this);
        mQueryHandler = new QueryHandler();
        startQuery();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putParcelable("deleteUri", mDeleteUri);
    }
    
    @Override
    protected void onDestroy() {
        // Drops a query still running and closes the list's cursor with its observers.
        mQueryHandler.cancelOperation(TOKEN_QUERY_LIST);
        mAdapter.changeCursor(null);
        super.onDestroy();
    }
    
    @Override 
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_DELETE_CONFIRMATION:
                // The dialog is built once and reused by showDialog; being non-cancelable, it
                // closes only through onClick, which clears mDeleteUri on both buttons.
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.deleteConfirmation)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, this)
                        .setCancelable(false)
                        .create();
                break;
            default:
                result = super.onCreateDialog(id);
                break;     
        }
        return result;        
    }
    
    private void startQuery() {
        // The flag is set before the query starts, so there is no moment when the not-yet-filled
        // adapter looks like a finished, empty result.
        mAdapter.setLoading(true);
        // Runs on a background thread with no selection, so every video row in external storage is
        // returned, ordered by title from A to Z.
        mQueryHandler.startQuery(TOKEN_QUERY_LIST, null, Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, Video.Media.TITLE + " ASC");
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        // getItem returns the adapter's cursor moved to the pressed row, so the title is read from
        // that row.
        Cursor c = (Cursor) mAdapter.getItem(info.position);
        String title = c.getString(COLUMN_INDEX_TITLE);
        menu.setHeaderTitle(title);
        Uri uri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI, info.id);
        // The watch item carries its own intent and is launched by the menu system without
        // reaching onContextItemSelected, from the window's context rather than the activity, so
        // the intent needs FLAG_ACTIVITY_NEW_TASK.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.watch)
                .setIntent(new Intent(Intent.ACTION_VIEW, uri)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.delete);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result;
        switch (item.getItemId()) {
            case MENU_ITEM_DELETE:
                mDeleteUri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI,
                        info.id);
                showDialog(DIALOG_DELETE_CONFIRMATION);
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Uri uri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI, id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // BUTTON2 is the negative (cancel) button, so the pending deletion is dropped.
            case DialogInterface.BUTTON2:
                mDeleteUri = null;
                dismissDialog(DIALOG_DELETE_CONFIRMATION);
                break;
            // BUTTON1 is the positive (OK) button; the null check covers a click that arrives with
            // no URI pending.
            case DialogInterface.BUTTON1:
                if (mDeleteUri != null) {
                    getContentResolver().delete(mDeleteUri, null, null);
                }
                mDeleteUri = null;
                dismissDialog(DIALOG_DELETE_CONFIRMATION);
                break;       
        }
    }
    
    /**
     * AsyncQueryHandler calls onQueryComplete on the thread that created it, here the main thread,
     * so the adapter can be updated directly; tokens other than TOKEN_QUERY_LIST are ignored.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        
        public QueryHandler() {
            super(getContentResolver());
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie,
                Cursor cursor) {
            switch (token) {
                case TOKEN_QUERY_LIST:
                    mAdapter.setLoading(false);
                    // changeCursor closes the previous cursor, if any, and refreshes the list with
                    // the new rows.
                    mAdapter.changeCursor(cursor);
                    break;
            }
        }        
    }
    
    private final class VideosAdapter extends ResourceCursorAdapter {
        
        private boolean mLoading;
        
        public VideosAdapter() {
            // Starts with no cursor; rows appear once onQueryComplete supplies one.
            super(VideoListActivity.this, R.layout.video_list_item, null);
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each inflated row keeps its TextViews in a ViewCache tag, so bindView, which runs
            // again every time a row view is reused, skips the findViewById lookups.
            final View result = super.newView(context, cursor, parent);
            final ViewCache cache = new ViewCache();
            cache.title = result.findViewById(R.id.title);
            cache.duration = result.findViewById(R.id.duration);
            cache.size = result.findViewById(R.id.size);
            result.setTag(cache);
            // duration is never filled in, so keep it hidden
            cache.duration.setVisibility(View.GONE);
            return result;
        }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewCache cache = (ViewCache) view.getTag();
            cache.title.setText(cursor.getString(COLUMN_INDEX_TITLE));
            cache.size.setText(formatSize(cursor.getLong(COLUMN_INDEX_SIZE)));
        }
        
        /**
         * Picks the largest unit the size strictly exceeds and truncates with integer division:
         * 1536 bytes gives 1KB, 3221225472 gives 3GB, while exactly 1024 gives 1024 bytes.
         */
        private String formatSize(long bytes) {
            String result;
            if (bytes > GB) {
                result = (bytes / GB) + "GB";
            } else if (bytes > MB) {
                result = (bytes / MB) + "MB";
            } else if (bytes > KB) {
                result = (bytes / KB) + "KB";
            } else {
                result = bytes + " bytes";
            }
            return result;
        }
        
        @Override
        public boolean isEmpty() {
            // Reports non-empty while loading, so the ListView does not show its empty view before
            // the first result arrives.
            return !mLoading && super.isEmpty();
        }
        
        /**
         * Only stores the flag; the list is refreshed when changeCursor follows it in
         * onQueryComplete.
         */
        public void setLoading(boolean loading) {
            mLoading = loading;
        }   
    }
    
    /**
     * Holder for one row's TextViews, stored as the row view's tag by newView.
     */
    static final class ViewCache {
        
        public TextView title;
        public TextView duration;
        public TextView size;
    }
}
