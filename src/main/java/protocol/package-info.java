/**
 * The socket protocol: every frame is one JSON object sent as a text message.
 * <ul>
 * <li>Request (client to server): {"kind":"req","id":&lt;long&gt;,"type":"&lt;request type&gt;","body":{...}}</li>
 * <li>Reply (server to client): {"kind":"resp","reqId":&lt;the request id&gt;,"type":"&lt;response type&gt;","code":&lt;int&gt;,"body":...};
 * "StringResponse" replies carry the error text as the body string.</li>
 * <li>Notification (server to client): {"kind":"notification","type":"&lt;type&gt;","body":{...}}</li>
 * </ul>
 * Request types and their replies:
 * <ul>
 * <li>cm.ConsumerRequestConversation (NewConversation) -&gt; cm.RequestConversationResponse {conversationId}, or StringResponse</li>
 * <li>cm.UpdateConversationField (DialogUpdate: TTRField, ConversationStateField, DialogChange, CSATRate) -&gt; StringResponse</li>
 * <li>ms.PublishEvent (PublishEvent; requests.SendMessageRequest with a ContentEvent) -&gt; ms.PublishEventResponse</li>
 * <li>ms.GenerateURLForUploadFile / ms.GenerateURLForDownloadFile -&gt; .ams.ms.BaseGenerateURL$Response {relativePath}, or StringResponse</li>
 * <li>ms.GenerateUploadToken (upload.UploadTokenRequest) -&gt; ms.GenerateUploadTokenResponse {token, tokenData}, or StringResponse</li>
 * <li>userprofile.GetUserProfile (UserProfile) -&gt; userprofile.GetUserProfileResponse {userId, firstName, lastName, nickname, avatarUrl, description}</li>
 * <li>cqm.SubscribeExConversations (requests.SubscribeRequest) -&gt; cqm.SubscribeExConversationsResponse {subscriptionId}, then
 * cqm.ExConversationChangeNotification {subscriptionId, changes} notifications</li>
 * <li>ms.SubscribeMessagingEvents (subscriptions.EventSubscription) -&gt; GenericSubscribeResponse, then
 * ms.MessagingEventNotification {dialogId, conversationId, changes: [message records]} notifications</li>
 * <li>ms.SubmitSurvey, ms.InteractionEvent -&gt; StringResponse</li>
 * </ul>
 * Frames holds the keys; each class above writes its own body.
 */
package protocol;
