/*
 * Lists downloaded video files with thumbnail, shortened name, date and duration, and lets the
 * user play, share, rename or delete each one. getView binds a recycled row through a tagged
 * holder and sets listeners that capture the row's VideoFile or position. Play and share build a
 * content URI through the app's FileProvider and start another app with it; the settings icon
 * opens a popup menu whose rename and delete actions change the file on disk, update listItems,
 * refresh the list and ask the media scanner to rescan. listItems is shared with the creator by
 * reference, so those edits show there too.
 */
package com.welmetro.clipindia.controller.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.welmetro.clipindia.R;
import com.welmetro.clipindia.activity.SuryaDownloadActivity;
import com.welmetro.clipindia.controller.util.FileUtils;
import com.welmetro.clipindia.controller.util.VideoControl;
import com.welmetro.clipindia.model.VideoFile;

import java.io.File;
import java.util.ArrayList;

public class ListViewDownloadAdapter extends BaseAdapter {
    private ArrayList<VideoFile> listItems;
    private SuryaDownloadActivity context;
    private LayoutInflater layoutInflater;
    /**
     * Dismissed after a rename or delete choice when it is not null; dialogNewName builds and
     * shows its own local dialog instead of storing one here.
     */
    private Dialog dialog;

    public ListViewDownloadAdapter(SuryaDownloadActivity context, ArrayList<VideoFile> listItems) {
        this.listItems = listItems;
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_downloaded_layout, null);
            holder = new ViewHolder();
            holder.iv_studio_thumb = convertView.findViewById(R.id.iv_studio_thumb);
            holder.ll_studio_info = convertView.findViewById(R.id.ll_studio_info);
            holder.tv_studio_name = convertView.findViewById(R.id.tv_studio_name);
            holder.tv_studio_date = convertView.findViewById(R.id.tv_studio_date);
            holder.tv_studio_duration = convertView.findViewById(R.id.tv_studio_duration);
            holder.iv_studio_share = convertView.findViewById(R.id.iv_studio_share);
            holder.iv_studio_settings = convertView.findViewById(R.id.iv_studio_settings);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Read once per bind; the listeners below close over this object, and rebinding a recycled
        // row replaces them with ones for its new file.
        final VideoFile videoFile = listItems.get(position);
        // Glide loads the thumbnail from the video's own file path.
        Glide.with(context).load(videoFile.getPath()).into(holder.iv_studio_thumb);
        holder.tv_studio_name.setText(videoFile.getNameByLength(30));
        holder.tv_studio_date.setText(videoFile.getLastModifiedString());
        holder.tv_studio_duration.setText(VideoControl.getDurationInSecond(videoFile.getDuration()));

        // The thumbnail and the info block both start playback, so the row has two tap targets
        // with the same action.
        holder.iv_studio_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(videoFile);
            }
        });
        holder.ll_studio_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(videoFile);
            }
        });
        holder.iv_studio_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(videoFile.getPath());
            }
        });
        // The position is the one at bind time; after a rename or delete, notifyDataSetChanged
        // rebinds every row, so the listeners get fresh positions.
        holder.iv_studio_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSetting(position, v);
            }
        });
        return convertView;
    }

    /**
     * Builds a popup anchored to the tapped settings icon from the video_menu resource; returning
     * true marks a choice as handled, and false leaves any other menu id to default handling.
     */
    private void dialogSetting(final int position, View v) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rename:
                        dialogNewName(position);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return true;
                    case R.id.del:
                        delete(position);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.inflate(R.menu.video_menu);
        popup.show();
    }

    /**
     * Renames the file within its own folder, using the type as extension: path "/x/Clips/a.mp4",
     * newName "b" and type "mp4" give "/x/Clips/b.mp4". The VideoFile is updated and the list
     * refreshed only when File.renameTo succeeds; on failure only a toast is shown.
     */
    private void rename(int position, String newName) {
        String oldName = listItems.get(position).getName();
        String oldPath = listItems.get(position).getPath();
        String type = listItems.get(position).getType();
        File fromFile = new File(oldPath);

        // If the path has no slash, lastIndexOf returns -1, end + 1 is 0, and the new path is just
        // the new name and type.
        int end = oldPath.lastIndexOf("/");
        String newPath = oldPath.substring(0, end + 1) + newName + "." + type;
        Log.i("myLog", newPath);

        File toFile = new File(newPath);
        if (fromFile.renameTo(toFile)) {
            listItems.get(position).setName(newName);
            listItems.get(position).setPath(newPath);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();

            // Both paths are scanned so the media index drops the old entry and adds the new one.
            MediaScannerConnection.scanFile(context, new String[]{oldPath, newPath}, null, null);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the new name in a one-field dialog; the text is trimmed first, so " clip " becomes
     * "clip", and empty or whitespace-only input is refused with a warning. The positive button
     * closes the dialog in both cases.
     */
    private void dialogNewName(final int position) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(10, 15, 10, 15);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText editText = new EditText(context);
        editText.setHint("New name...");
        editText.setBackgroundResource(R.drawable.bg_edittext);
        editText.setTextColor(context.getResources().getColor(R.color.black));
        editText.setPadding(5, 10, 5, 10);
        linearLayout.addView(editText);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(true);
        dialog.setView(linearLayout);
        dialog.setPositiveButton(context.getResources().getString(R.string.rename), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String newName = editText.getText().toString().trim();
                if(newName.equals("")){
                    Toast.makeText(context, context.getResources().getString(R.string.war_new_name),Toast.LENGTH_SHORT).show();
                }else {
                    rename(position, newName);
                }

                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Deletes the file at the row's path and only then removes the row; the path is read for the
     * media scan before listItems.remove, since the removal shifts later items down one index.
     */
    private void delete(int position) {

        String name = listItems.get(position).getName();
        boolean del = FileUtils.deleteFile(listItems.get(position).getPath());
        if (del) {
            MediaScannerConnection.scanFile(context, new String[]{listItems.get(position).getPath()}, null, null);
            listItems.remove(position);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.delete)+" " + name, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_delete)+ name, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void play(VideoFile videoFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(videoFile.getPath()), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the file through the system chooser so the user picks the target app each time, with
     * the content URI passed as EXTRA_STREAM.
     */
    private void share(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri uri = getUri(path);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(share, "Share using..."));
    }

    /**
     * The file's content URI from the app's FileProvider, which the player or share target can read.
     */
    private Uri getUri(String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    private static class ViewHolder {
        ImageView iv_studio_thumb;
        LinearLayout ll_studio_info;
        ImageView iv_studio_share;
        ImageView iv_studio_settings;

        TextView tv_studio_date;
        TextView tv_studio_name;
        TextView tv_studio_duration;
    }
}
