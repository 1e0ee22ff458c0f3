/*
 * Shows one image file, named by the path passed to newInstance, in an ImageView, and hides the
 * progress bar when ImageLoader finishes. A long-press context menu offers share and delete when
 * the path is set and routes them to the parent fragment as a SelectionListener. While the
 * fragment is resumed, the parent as PreviewListener is told loading is true; on pause it is told
 * false, and both parent references are dropped. onDestroyView detaches the menu listeners and
 * accessibility delegate and cancels loads tagged with TAG.
 */
package app.caption;

import res.Ids;
import res.LayoutIds;
import res.Menus;

import images.ImageLoader;

import com.squareup.picasso.Callback;

import ui.selection.SelectionListener;

import app.ui.util.AccessibilityUtils;

import logging.Logger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Displays a scaled up view of an image on the screen.
 */
public class ImagePreviewFragment extends Fragment implements MenuItem.OnMenuItemClickListener {
    /**
     * Also used as the ImageLoader tag, so onDestroyView can cancel loads started here.
     */
    public static final String TAG = "b0";
    /**
     * Argument key written by newInstance and read in onCreate.
     */
    public static String imageUriKey = "imageUri";
    private ImageView imageView;
    private String imagePath;

    private PreviewListener controller;

    private SelectionListener actionListener;
    private Menu contextMenu;

    public static ImagePreviewFragment newInstance(String imageUriString) {
        Bundle imageArguments = new Bundle();
        imageArguments.putString(imageUriKey, imageUriString);
        ImagePreviewFragment imageFragment = new ImagePreviewFragment();
        imageFragment.setArguments(imageArguments);
        return imageFragment;
    }

    /**
     * With an empty imagePath the menu keeps the visibility from the inflated resource; otherwise
     * share and delete show, open is hidden, and both route clicks to onMenuItemClick.
     */
    private void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(Menus.IMAGE_PREVIEW_MENU, menu);
        if (!TextUtils.isEmpty(imagePath)) {
            menu.findItem(Ids.MENU_SHARE).setVisible(true);
            menu.findItem(Ids.MENU_SHARE).setOnMenuItemClickListener(this);
            menu.findItem(Ids.MENU_DELETE).setVisible(true);
            menu.findItem(Ids.MENU_DELETE).setOnMenuItemClickListener(this);
            menu.findItem(Ids.MENU_OPEN).setVisible(false);
        }
        // Kept so onDestroyView can detach the item listeners.
        contextMenu = menu;
    }

    /**
     * Each reference stays null when the parent does not implement that interface, so each caller
     * checks before use.
     */
    private void bindCallbacks() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SelectionListener) {
            actionListener = (SelectionListener) getParentFragment();
        }
        if (parentFragment instanceof PreviewListener) {
            controller = (PreviewListener) getParentFragment();
        }
    }

    /**
     * Paired with onResume: this reports loading false and drops the parent references, and onResume binds
     * them again.
     */
    @Override
    public void onPause() {
        if (controller != null) {
            controller.onLoadingChanged(false);
        }
        controller = null;
        actionListener = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bindCallbacks();
        if (controller != null) {
            controller.onLoadingChanged(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // imageView stays null until onViewCreated has found it.
        if (imageView != null) {
            AccessibilityUtils.requestFocusDelayed(imageView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an activity the view is left bare: imageView stays null and no load starts.
        if (getActivity() == null) {
            return;
        }

        Logger.INSTANCE.info(TAG, "onViewCreated: ImageUriString: " + imagePath);

        InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE));
        // Hides any soft keyboard open on this window.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        imageView = view.findViewById(Ids.IMAGE_VIEW);
        imageView.setOnCreateContextMenuListener((menu, v, menuInfo) -> populateContextMenu(menu, v, menuInfo));

        ViewCompat.setAccessibilityDelegate(imageView, new AccessibilityDelegateCompat() {
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
                // Each time an accessibility event is populated, the image is made long-clickable
                // and not clickable, so the context menu stays reachable.
                host.setClickable(false);
                host.setLongClickable(true);
            }
        });

        // Loads from the file path with TAG so onDestroyView can cancel the load; the callbacks
        // check getView because the load can finish after the view is gone.
        ImageLoader.with(requireContext()).load(
                new File(imagePath)
        ).tag(TAG).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                View fragmentView = getView();
                if (fragmentView != null) {
                    fragmentView.findViewById(Ids.PROGRESS_BAR).setVisibility(View.GONE);
                    fragmentView.findViewById(Ids.IMAGE_VIEW).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure only the progress bar is hidden; the image view keeps the visibility
                // set by the layout.
                Logger.INSTANCE.info(TAG, "Image load failed: " + e);
                View fragmentView = getView();
                if (fragmentView != null) {
                    fragmentView.findViewById(Ids.PROGRESS_BAR).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagePath = getArguments().getString(imageUriKey);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false while paused, because onPause cleared actionListener, and for any item
        // other than share or delete.
        if (actionListener == null) {
            return false;
        }

        if (item.getItemId() == Ids.MENU_SHARE) {
            actionListener.onFileShare(imagePath, SelectionListener.ShareAction.SHARE);
            return true;
        } else if (item.getItemId() == Ids.MENU_DELETE) {
            actionListener.onFileDelete(imagePath);
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.IMAGE_PREVIEW_FRAGMENT, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops the parent references again when the fragment is destroyed.
        controller = null;
        actionListener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Listeners are set only once imageView exists, so the teardown is skipped when it is
        // null; the load is cancelled either way.
        if (imageView != null) {
            if (contextMenu != null) {
                for (int i = 0, size = contextMenu.size(); i < size; i++) {
                    final MenuItem item = contextMenu.getItem(i);
                    Logger.INSTANCE.verbose(TAG, "Nullify item " + item);
                    if (item != null) {
                        //removing context menu listeners
                        item.setOnMenuItemClickListener(null);
                    }
                }
                contextMenu = null;
            }
            imageView.setOnCreateContextMenuListener(null);
            ViewCompat.setAccessibilityDelegate(imageView, null);
            imageView = null;
        }
        ImageLoader.with(requireContext()).cancelTag(TAG);
        super.onDestroyView();
    }
}
