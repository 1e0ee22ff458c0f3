package sdk;

/**
 * What history to load when dialogs are fetched after connecting. Passed through
 * MessagingController to FetchDialogsCommand.
 */
public class LoadParams {
}
