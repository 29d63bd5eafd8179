/*
 * Drives the competition screens through the app as two users: a sell point that walks from its
 * networks to a question's choices and answers it, and the owner who publishes a question through
 * the add form and then reviews its choices. Each check reads either what the screens, dialogs and
 * toasts show or the test server's stored state, where question() finds a question by id. The
 * answering tests start with choices(), which logs in and leaves the choices screen loaded with
 * the expected question. Some tests move a question's end date by hand to close its time window.
 */
package com.dranolin.wifiyemenapp;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.State;

import static com.dranolin.wifiyemenapp.CustomerTest.answer;
import static com.dranolin.wifiyemenapp.CustomerTest.row;
import static com.dranolin.wifiyemenapp.CustomerTest.tap;
import static com.dranolin.wifiyemenapp.CustomerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A sell point answers its network's question; the owner publishes one and reviews it. */
public class CompetitionTest extends AppTest {

    /**
     * Scans the server's stored questions for a matching id and returns null when none matches, so
     * a wrong id fails as a NullPointerException in the caller rather than as an assertion.
     */
    State.Question question(long id) {
        for (State.Question q : server.state().questions) if (q.id == id) return q;
        return null;
    }

    /** The sell point's way to the choices of the open question of شبكة النور. */
    ActivityCardAgentComititionQustionChoiceAnswer choices() {
        login("771000002", "point123");
        click(main, R.id.imgComitition);
        ActivityCardAgentComitition networks = opened(main, ActivityCardAgentComitition.class);
        // The list fills only after the server replies, so the count must read 1 before row 0 is
        // tapped; an earlier tap would find no row.
        waitFor(() -> text(networks, R.id.txtCountRecords).equals("1"));
        tap(networks, 0);
        ActivityCardAgentComititionQustion questions = opened(networks, ActivityCardAgentComititionQustion.class);
        waitFor(() -> text(questions, R.id.txtCountRecords).equals("1"));
        tap(questions, 0);
        ActivityCardAgentComititionQustionChoiceAnswer choices =
                opened(questions, ActivityCardAgentComititionQustionChoiceAnswer.class);
        // All three choices must be on screen before a caller taps one by index, and the question
        // text confirms that the tapped row opened the expected question.
        waitFor(() -> text(choices, R.id.txtCountRecords).equals("3"));
        assertEquals("ما عاصمة اليمن؟", text(choices, R.id.txtQustion));
        return choices;
    }

    @Test
    public void answersAQuestionAndGetsTheResultOnceItEnds() {
        ActivityCardAgentComititionQustionChoiceAnswer choices = choices();
        // While the question is open to answers, the correct-answer mark on the second choice is
        // hidden from the sell point.
        assertEquals(View.GONE, row(choices, 1).findViewById(R.id.imgCorrect).getVisibility());
        // Tapping index 1 picks the second choice, which first raises a confirmation dialog and
        // then, once confirmed, a success dialog; the screen then closes.
        tap(choices, 1);
        answer("هل أنت متأكد من إجـابتك");
        assertTrue(answer("بنجاح").startsWith("تم تسجيل إجابتك : صنعاء بنجاح"));
        assertTrue(choices.isFinishing());
        // After the answer, the server's answers map for question 31 holds choice 312 under key 2.
        assertEquals(312L, (long) question(31).answers.get(2L));

        // With the end date moved into the past, calling onStart on the main screen again is what
        // brings up the result dialog checked next, reporting the answer as correct.
        question(31).endDate = "2024-06-01"; // the question's time window has closed
        main.onStart();
        assertTrue(answer("نتيجة").contains("ما عاصمة اليمن؟\nإجابتك صحيحة"));
    }

    @Test
    public void refusesAnAnswerOutsideTheTimeWindow() {
        ActivityCardAgentComititionQustionChoiceAnswer choices = choices();
        // The window is closed only after the choices have loaded, so the refusal has to come from
        // the submission, not from the screen.
        question(31).endDate = "2024-06-01"; // the window closed while the question was on screen
        tap(choices, 0);
        answer("هل أنت متأكد من إجـابتك");
        // The refusal message joins the stored end date with an end time of 22:00.
        assertEquals("عفواً ، انتهى وقت الإجابة على هذا السؤال في 2024-06-01 22:00", answer("انتهى"));
        // After the refusal the screen stays open, no answer is stored, and the server now flags
        // the question as ended.
        assertFalse(choices.isFinishing());
        assertTrue(question(31).answers.isEmpty());
        assertTrue(question(31).ended);
    }

    @Test
    public void publishesAQuestionAndReviewsIt() {
        // The owner lands on a list of his own questions, which already holds two.
        login("771000001", "owner123");
        click(main, R.id.imgComitition);
        ActivityCardAgentComititionQustionInfo mine = opened(main, ActivityCardAgentComititionQustionInfo.class);
        waitFor(() -> text(mine, R.id.txtCountRecords).equals("2"));
        click(mine, R.id.imgAddQustion);
        ActivityCardAgentComititionNewAddQ form = opened(mine, ActivityCardAgentComititionNewAddQ.class);
        type(form, R.id.eTxtQustion, "كم عدد محافظات اليمن؟");
        // Adds the three choices in order and ticks the correct box only before adding the middle
        // one, so only that choice is stored as correct.
        for (String choice : new String[]{"20", "22", "24"}) {
            type(form, R.id.eTxtChoice, choice);
            if (choice.equals("22")) click(form, R.id.chkCorrect);
            click(form, R.id.btnAddChoice);
        }
        // Each submit with a required field empty shows one validation toast: first the winner
        // count, and after that is filled, the prize amount.
        click(form, R.id.btnAddQustion);
        assertEquals("عفواً ، قم بإدخـال عدد الفائزين بالمسابقة", toast());
        type(form, R.id.eTxtCountWinner, "2");
        click(form, R.id.btnAddQustion);
        assertEquals("عفواً ، قم بإدخـال رصيد جائزة المسابقة", toast());
        type(form, R.id.eTxtPrizeAmount, "1000");
        type(form, R.id.eTxtDate1, "2024-06-01");
        type(form, R.id.eTxtDate2, "2099-06-30");
        type(form, R.id.eTxtStartHour, "8");
        type(form, R.id.eTxtEndHour, "10");
        // Picking PM makes the end hour 10 stored as 22:00, while the start hour 8 with no such
        // pick stays 08:00, as the assertion below shows.
        click(form, R.id.rbtnEPm);
        click(form, R.id.btnAddQustion);
        answer("هل تريد بالفعل إضافة السؤال");
        waitFor(form::isFinishing);
        // The new question is numbered 3 because the owner already had two.
        assertEquals("تم إضافة السؤال رقم 3 إلى مسابقة النور بنجاح", toast());
        // Index 2 is the third stored question, the one just added.
        State.Question added = server.state().questions.get(2);
        assertEquals("2024-06-01 08:00|2099-06-30 22:00|2|1000.0",
                added.startDate + " " + added.startTime + "|" + added.endDate + " " + added.endTime + "|"
                        + added.winners + "|" + added.prize);
        // the choices go as Gson writes ComititionChoice, numbered in the form's order
        StringBuilder numbers = new StringBuilder();
        // Joins each choice's number with a trailing space, so choices numbered 1, 2, 3 in form
        // order give the compared string.
        for (State.Choice c : added.choices) numbers.append(c.no).append(' ');
        assertEquals("1 2 3 ", numbers.toString());

        // The owner's list does not update by itself, so imgR reloads it and the new question
        // appears as row 2 once the count reads 3.
        click(mine, R.id.imgR);
        waitFor(() -> text(mine, R.id.txtCountRecords).equals("3"));
        tap(mine, 2);
        ActivityCardAgentComititionQustionChoiceAnswer review = opened(mine, ActivityCardAgentComititionQustionChoiceAnswer.class);
        waitFor(() -> text(review, R.id.txtCountRecords).equals("3"));
        assertEquals("22", text(row(review, 1), R.id.txtChoice));
        // In the owner's review the correct mark shows on the choice 22 and stays hidden on the
        // first choice, unlike the sell point's view.
        assertEquals(View.VISIBLE, row(review, 1).findViewById(R.id.imgCorrect).getVisibility());
        assertEquals(View.GONE, row(review, 0).findViewById(R.id.imgCorrect).getVisibility());
    }

    @Test
    public void theScreenStartingAgainWhileItLoadsLeavesNoProgressOpen() {
        login("771000002", "point123");
        click(main, R.id.imgComitition);
        ActivityCardAgentComitition networks = opened(main, ActivityCardAgentComitition.class);
        // Clears the recorded dialogs so that only those shown by the two restarts below are
        // checked.
        ShadowDialog.reset();
        networks.onStart(); // loads again, and once more on coming back before that reply is in
        networks.onStart();
        // Passes only when no recorded dialog is still showing, which requires every progress
        // dialog opened by either load to have been dismissed.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
        assertEquals("1", text(networks, R.id.txtCountRecords));
    }

    @Test
    public void aNumberMistypedAfterTheChoicesKeepsTheLastChoice() {
        login("771000001", "owner123");
        click(main, R.id.imgComitition);
        ActivityCardAgentComititionQustionInfo mine = opened(main, ActivityCardAgentComititionQustionInfo.class);
        click(mine, R.id.imgAddQustion);
        ActivityCardAgentComititionNewAddQ form = opened(mine, ActivityCardAgentComititionNewAddQ.class);
        type(form, R.id.eTxtQustion, "كم عدد محافظات اليمن؟");
        for (String choice : new String[]{"20", "22"}) {
            type(form, R.id.eTxtChoice, choice);
            if (choice.equals("22")) click(form, R.id.chkCorrect);
            click(form, R.id.btnAddChoice);
        }
        type(form, R.id.eTxtCountWinner, "2");
        // Unlike the first publishing test, no PM button is picked here; the only check is on the
        // stored choices.
        type(form, R.id.eTxtPrizeAmount, "."); // a slip, then the amount meant
        type(form, R.id.eTxtPrizeAmount, "1000");
        type(form, R.id.eTxtDate1, "2024-06-01");
        type(form, R.id.eTxtDate2, "2099-06-30");
        type(form, R.id.eTxtStartHour, "8");
        type(form, R.id.eTxtEndHour, "10");
        click(form, R.id.btnAddQustion);
        answer("هل تريد بالفعل إضافة السؤال");
        waitFor(form::isFinishing);
        State.Question added = server.state().questions.get(2);
        // Both choices are stored in form order, so the slip in the amount field dropped neither
        // the last choice nor its text.
        assertEquals("20|22", added.choices.get(0).text + "|" + added.choices.get(1).text);
    }
}
