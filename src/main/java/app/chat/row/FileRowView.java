/*
 * Chat row that shows a file: it takes file info and click handlers and exposes its download
 * indicator.
 */
package app.chat.row;

import android.view.View;

import media.Preview;

import preview.FileDownloadIndicator;

public interface FileRowView extends ChatRowView {
   void bindFileInfo(String localPath, String previewPath, Preview.PreviewStatus status, String fileType);

   void setFileClickListener(View.OnClickListener listener);

   FileDownloadIndicator getFileActions();

   void setFileLongClickListener(View.OnLongClickListener listener);
}
