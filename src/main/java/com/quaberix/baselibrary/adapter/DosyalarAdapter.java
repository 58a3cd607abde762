/*
 * Binds a list of ModelFiles to RecyclerView rows. Each row is inflated from library_file_row, and
 * onBindViewHolder sets the entry's name and picks a drawable for its FILE_TYPES value through
 * getIcon. The constructor keeps the caller's list itself rather than a copy, so changes the
 * caller makes show up once the adapter is notified.
 */
package com.quaberix.baselibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.activity.models.ModelFiles;

import java.util.List;

/**
 * Rows of FilesActivity ("dosyalar": files): an icon by file type and the name of each entry.
 */
public class DosyalarAdapter extends RecyclerView.Adapter<DosyalarAdapter.ViewHolder> {
  private List<ModelFiles> files;

  public DosyalarAdapter(List<ModelFiles> files) {
    this.files = files;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing attachToRoot as false lets RecyclerView add the row itself, while the parent still
    // supplies the layout params.
    View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.library_file_row, parent, false );
    return new ViewHolder( view );
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    ModelFiles file = files.get( position );
    holder.name.setText( file.getName() );
    holder.icon.setImageResource( getIcon( file.getFileType() ) );
  }

  @Override
  public int getItemCount() {
    return files.size();
  }

  /**
   * DIR, PDF, IMG, DOC and XLS each get their own icon, and any other type gets the generic one. A
   * null type throws in the switch.
   */
  private static int getIcon(ModelFiles.FILE_TYPES type) {
    switch (type) {
      case DIR:
        return R.drawable.ic_library_file_dir;
      case PDF:
        return R.drawable.ic_library_file_pdf;
      case IMG:
        return R.drawable.ic_library_file_img;
      case DOC:
        return R.drawable.ic_library_file_doc;
      case XLS:
        return R.drawable.ic_library_file_xls;
      default:
        return R.drawable.ic_library_file_other;
    }
  }

  /**
   * Looks up the icon and name views once for each inflated row, so binding does no view searches.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView name;

    ViewHolder(View itemView) {
      super( itemView );
      icon = itemView.findViewById( R.id.library_file_icon );
      name = itemView.findViewById( R.id.library_file_name );
    }
  }
}
