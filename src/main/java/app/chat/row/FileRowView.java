package app.chat.row;

import android.view.View;

import app.preview.Preview;
import app.preview.PreviewController;

/**
 * Row view for file messages. ParticipantFileViewHolderUtils casts holders to this type.
 */
public interface FileRowView extends ChatRowView {
   void bindFileInfo(String localPath, String fileSize, Preview.PreviewStatus status, String mimeType);

   void setClickListener2(View.OnClickListener listener);

   PreviewController getFileActions();

   void setLongClickListener2(View.OnLongClickListener listener);
}
