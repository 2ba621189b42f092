/*
 * Walks the comment flow end to end. A CommentRatingSender opens the comment dialog in a
 * RatingHostActivity, the send button starts CommentService, and send runs that service at once on
 * the test thread. One test puts a MailSenderServer on the port of the configured service URL and
 * checks the fields of the single mail it receives. The other two cover a message refused for
 * length and a send with nothing listening. Each test ends by checking which dialog is left
 * showing.
 */
package com.cyvivik.feedget.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvivik.feedget.rating.sender.CommentRatingSender;
import com.cyvivik.feedget.rating.services.CommentService;
import com.cyvivik.feedget.rating.ui.CommentDialogFragment;
import com.cyvivik.feedget.rating.ui.CommentResultDialogFragment;

import java.net.URI;
import java.util.List;
import java.util.Map;

import mailsender.MailSenderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comment dialog, CommentService and the stand-in mail service behind the setting. */
@RunWith(RobolectricTestRunner.class)
public class CommentSendingTest {

    private static final String MESSAGE = "More listening tests, please!";

    private Application mApp;
    private RatingHostActivity mActivity;
    private MailSenderServer mServer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // the services the app starts at its creation are not this test's
        shadowOf(mApp).clearStartedServices();
        // start also resets the KTRating singleton, so getInstance below builds a fresh one with
        // this sender.
        mActivity = RatingHostActivity.start();
        CommentRatingSender sender = new CommentRatingSender();
        sender.openComment(KTRating.getInstance(mApp, sender), mActivity);
    }

    @After
    public void tearDown() {
        // Only the test that needs the mail server starts one.
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void commentWithMessageIsReceivedByTheMailService() throws Exception {
        // The mail server has to listen where the comment is posted, so its port comes from the
        // comment_service_base_url resource.
        int port = URI.create(mApp.getString(R.string.comment_service_base_url)).getPort();
        mServer = MailSenderServer.start(port, null);

        send(MESSAGE, "learner@example.com");

        List<Map<String, String>> mails = mServer.received();
        assertEquals(1, mails.size());
        Map<String, String> mail = mails.get(0);
        // The first argument is the assertion message, so a failure prints the whole mail body.
        assertTrue(mail.get("txtcontent"), mail.get("txtcontent").startsWith("Comment:\n" + MESSAGE + "\n"));
        assertTrue(mail.get("txtcontent").contains("E-mail: learner@example.com"));
        assertEquals("learner@example.com", mail.get("reply"));
        assertEquals(mApp.getString(R.string.comment_parameter_to_mail), mail.get("to"));
        assertEquals(mApp.getString(R.string.comment_parameter_bcc_mail), mail.get("bcc"));
        assertEquals(mApp.getString(R.string.comment_parameter_title, mApp.getString(R.string.app_name)), mail.get("title"));
        assertEquals(mApp.getPackageName(), mail.get("software"));
        // Only the token's length is fixed, 32 characters; its value is not compared.
        assertEquals(32, mail.get("token").length());

        CommentResultDialogFragment result = mActivity.find(CommentResultDialogFragment.TAG);
        assertEquals(mApp.getString(R.string.dialog_comment_reuslt_success_title), text(result.getView(), R.id.dialog_title_tv));
        // A successful send closes the comment dialog as well.
        assertNull(mActivity.find(CommentDialogFragment.TAG));
    }

    @Test
    public void tooShortMessageIsRefusedAndNothingIsSent() {
        CommentDialogFragment dialog = mActivity.find(CommentDialogFragment.TAG);
        // "Too short" has 9 characters, one under the minimum of 10 that the error message is
        // formatted with.
        fill(dialog.getView(), "Too short", "");
        dialog.getView().findViewById(R.id.dialog_btn_positive).performClick();

        EditText message = (EditText) dialog.getView().findViewById(R.id.dialog_message_et);
        assertEquals(mApp.getString(R.string.dialog_comment_message_error_min, 10), String.valueOf(message.getError()));
        // No service was queued, so the refused message never reached CommentService.
        assertNull(shadowOf(mApp).getNextStartedService());
        // The dialog stays up so the text can be corrected.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void serverDownShowsTheFailureDialog() {
        // No MailSenderServer is started here, so nothing listens on the service port and the post
        // fails.
        send(MESSAGE, "");

        CommentResultDialogFragment result = mActivity.find(CommentResultDialogFragment.TAG);
        assertNotNull(result);
        assertEquals(mApp.getString(R.string.dialog_comment_reuslt_failed_title), text(result.getView(), R.id.dialog_title_tv));
        // The failure message embeds the connection-problem text.
        assertEquals(mApp.getString(R.string.dialog_comment_reuslt_failed_message,
                mApp.getString(R.string.comment_error_problem_connection)), text(result.getView(), R.id.dialog_message_tv));
        assertNull(mActivity.find(CommentDialogFragment.TAG));
    }

    /** Fill the dialog, press send, and run the service the dialog started. */
    private void send(String message, String mail) {
        CommentDialogFragment dialog = mActivity.find(CommentDialogFragment.TAG);
        fill(dialog.getView(), message, mail);
        dialog.getView().findViewById(R.id.dialog_btn_positive).performClick();

        // The click only queues the service intent with Robolectric; it has not run yet.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(CommentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work at once on this thread, so the result dialog exists
        // for the asserts that follow.
        Robolectric.buildIntentService(CommentService.class, started).create().handleIntent();
    }

    /**
     * Writes the message and the address into the dialog's two text fields; the caller then
     * presses send.
     */
    private static void fill(View dialog, String message, String mail) {
        ((EditText) dialog.findViewById(R.id.dialog_message_et)).setText(message);
        ((EditText) dialog.findViewById(R.id.dialog_mail_et)).setText(mail);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
