package app.dialogs;

import res.Dimens;
import res.Strings;
import res.ThemeIds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.TextView;
import android.widget.Toast;

import messaging.core.ActionResult;
import messaging.core.MessagingController;

/**
 * Builds the three confirmation dialogs for conversation actions.
 */
public class ConversationDialogs {

    /**
     * Supplies both the pre-dialog checks and the actions run when a dialog is confirmed.
     */
    private MessagingController controller;

    public ConversationDialogs(MessagingController controller) {
        this.controller = controller;
    }

    /**
     * Shared guard run before every action dialog: each requires an open
     * connection and an active conversation. Returns {@code true} when the
     * check posted a warning toast and the caller should abort.
     */
    private boolean checkAndReport(String conversationId, Context context) {
        // The connection is checked first, so when both checks would fail only the no-network
        // toast is shown.
        if (!controller.connectionManager.isConnected(conversationId)) {
            showNoNetworkToast(context);
            return true;
        }
        if (!controller.consumerConversations.isConversationOpen(conversationId)) {
            showNotActiveToast(context);
            return true;
        }
        return false;
    }

    /**
     * Shows the first confirmation dialog.
     *
     * @param context        the context used to build the dialog.
     * @param accountId      the account ID.
     * @param conversationId identifier of the conversation this action targets.
     */
    public void showConfirmDialog(Context context, final String accountId, final String conversationId) {
        // When the guard fails, only a toast appears and no dialog is built.
        if (checkAndReport(conversationId, context)) {
            return;
        }

        // Every dialog here uses the same alert theme, and its title view is themed separately in
        // createTitleView.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeIds.alertDialogTheme);
        builder.setCustomTitle(ConversationDialogs.createTitleView(context, Strings.firstConfirmTitle))
                .setMessage(Strings.firstConfirmMessage)
                .setPositiveButton(Strings.confirmButton, (dialog, which) -> onFirstConfirm(accountId, conversationId, context, dialog, which))
                .setNegativeButton(Strings.cancelButton, (dialog, which) -> dismissFirst(dialog, which))
                .show();
    }

    /**
     * Only the result values listed in showResultToast produce a toast. The dialog is dismissed
     * whatever the result is.
     */
    private void onFirstConfirm(String accountId, String conversationId, Context context, DialogInterface dialog, int which) {
        ActionResult result = controller.markAsNormal(conversationId, accountId);
        showResultToast(context, result);
        dialog.dismiss();
    }

    /**
     * This handler reads no instance state, so it is static. Cancelling only closes the dialog and
     * calls nothing on the controller.
     */
    private static void dismissFirst(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the second confirmation dialog.
     *
     * @param context        the context used to build the dialog.
     * @param accountId      the account ID.
     * @param conversationId identifier of the conversation this action targets.
     */
    public void showSecondConfirmDialog(Context context, final String accountId, final String conversationId) {
        // This uses the same guard as the first dialog, so the connection and conversation checks
        // and their toasts are identical.
        if (checkAndReport(conversationId, context)) {
            return;
        }

        AlertDialog.Builder builderSecond = new AlertDialog.Builder(context, ThemeIds.alertDialogTheme);
        builderSecond.setCustomTitle(ConversationDialogs.createTitleView(context, Strings.secondConfirmTitle))
                .setMessage(Strings.secondConfirmMessage)
                .setPositiveButton(Strings.confirmButton, (dialog, which) -> onSecondConfirm(accountId, conversationId, context, dialog, which))
                .setNegativeButton(Strings.cancelButton, (dialog, which) -> dismissSecond(dialog, which))
                .show();
    }

    /**
     * This is the same flow as onFirstConfirm, except that it calls markAsUrgent.
     */
    private void onSecondConfirm(String accountId, String conversationId, Context context, DialogInterface dialog, int which) {
        ActionResult result = controller.markAsUrgent(conversationId, accountId);
        showResultToast(context, result);
        dialog.dismiss();
    }

    private static void dismissSecond(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the dialog that confirms closing the conversation.
     *
     * @param context        the context used to build the dialog.
     * @param conversationId identifier of the conversation to close.
     */
    public void showTitledDialog(Context context, final String conversationId) {
        if (checkAndReport(conversationId, context)) {
            return;
        }

        // The close dialog uses its own positive-button label. The other two dialogs share
        // confirmButton.
        AlertDialog.Builder builderClose = new AlertDialog.Builder(context, ThemeIds.alertDialogTheme);
        builderClose.setCustomTitle(ConversationDialogs.createTitleView(context, Strings.thirdConfirmTitle))
                .setTitle(Strings.thirdConfirmTitle)
                .setMessage(Strings.thirdConfirmMessage)
                .setPositiveButton(Strings.thirdConfirmButton, (dialog, which) -> onThirdConfirm(conversationId, context, dialog, which))
                .setNegativeButton(Strings.cancelButton, (dialog, which) -> dismissThird(dialog, which))
                .show();
    }

    /**
     * Closing takes only the conversation ID. The account ID is not passed here.
     */
    private void onThirdConfirm(String conversationId, Context context, DialogInterface dialog, int which) {
        ActionResult result = controller.closeDialog(conversationId);
        showResultToast(context, result);
        dialog.dismiss();
    }

    private static void dismissThird(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Creates the custom title view used by the confirm dialogs.
     *
     * @param context  the base context.
     * @param titleRes string resource containing the dialog title.
     * @return the configured {@link TextView} ready to be used as a dialog title.
     */
    public static TextView createTitleView(Context context, int titleRes) {
        // Wrapping the context lets the TextView pick up its styling from titleTheme rather than
        // from the dialog theme.
        Context themedContext = new ContextThemeWrapper(context, ThemeIds.titleTheme);
        TextView title = new TextView(themedContext, null, 0);
        // Left, top and right get dialogPadding and bottom gets 0. getDimension returns float
        // pixels, and the cast truncates, so 24.75 becomes 24.
        title.setPadding((int) context.getResources().getDimension(Dimens.dialogPadding), (int) context.getResources().getDimension(Dimens.dialogPadding), (int) context.getResources().getDimension(Dimens.dialogPadding), 0);
        // titleRes is a string resource ID, and setText(int) resolves it to text.
        title.setText(titleRes);
        return title;
    }

    private void showSurveyInProgressToast(Context context) {
        Toast.makeText(context, Strings.surveyInProgressMessage, Toast.LENGTH_LONG).show();
    }

    private void showNotActiveToast(Context context) {
        Toast.makeText(context, Strings.notActiveMessage, Toast.LENGTH_LONG).show();
    }

    private void showNoNetworkToast(Context context) {
        Toast.makeText(context, Strings.noNetworkMessage, Toast.LENGTH_LONG).show();
    }

    private void showResultToast(Context context, ActionResult result) {
        // A null result shows nothing.
        if (result == null) return;
        // Only these three values show a toast. Any other value is ignored silently.
        switch (result) {
            case POST_SURVEY_IN_PROGRESS:
                showSurveyInProgressToast(context);
                break;
            case NOT_ACTIVE:
                showNotActiveToast(context);
                break;
            case NO_NETWORK:
                showNoNetworkToast(context);
                break;
        }
    }
}
