/*
 * Exercises the app's helper classes directly under Robolectric: chart drawing, traced through a
 * recording Canvas; SMS sending via the shadow SmsManager; the barcode hand-off; tokenizing;
 * string formatting and escaping; an encryption round trip; HTTP download against a local server;
 * keyboard, layout and list-adapter helpers. The chart tests check pixel positions worked out from
 * the plot box, so a change to the chart's margins or scaling changes every expected string.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.dradefen.sudokuduel.activity.BOListAdapter;
import com.dradefen.sudokuduel.activity.LayoutUtil;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BO;
import com.dradefen.sudokuduel.utilities.chart.ChartView;
import com.dradefen.sudokuduel.utilities.chart.Serie;
import com.dradefen.sudokuduel.utilities.chart.Symbol;
import com.dradefen.sudokuduel.utilities.chart.Transformer;
import com.dradefen.sudokuduel.utilities.http.HttpCommunication;
import com.dradefen.sudokuduel.utilities.sms.SmsContent;
import com.dradefen.sudokuduel.utilities.sms.SmsSender;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.BarcodeActivity;
import com.dradefen.sudokuduel.utilities.util.EncryptUtil;
import com.dradefen.sudokuduel.utilities.util.StringUtil;
import com.dradefen.sudokuduel.utilities.util.Tokenizer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class UtilitiesTest extends AppTestBase {
	/**
	 * Milliseconds per day. It is a long so that products such as 1000 * DAY stay exact.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void chartDrawsDateSeriesWithAxesAndLegend() {
		Date start = new Date(1000 * DAY);
		Serie serie = serie("Score", 0, 50, 10);
		serie.add(start, 10);
		serie.add(new Date(1001 * DAY), 30);
		serie.add(new Date(1002 * DAY), 20);
		// The dates span two days over a plot of width 546, so the middle date lands at 27 + 273 =
		// 300. The y range 0..50 covers height 346: 10 maps to 373 − 69.2 ≈ 304, 30 to 373 − 207.6
		// ≈ 165, and 20 to 373 − 138.4 ≈ 235.
		List<String> drawn = draw(serie);
		// The plot is 27..573 wide and 27..373 high in a 600 x 400 view.
		assertTrue(drawn.containsAll(Arrays.asList("27,304-300,165", "300,165-573,235", "Score",
				StringUtil.formatDate(start), "0", "50")));
	}

	@Test
	public void chartGridLinesSitAtTheLabelledValues() {
		Serie serie = serie("Rating", 100, 200, 50);
		serie.add(new Date(0), 120);
		serie.add(new Date(DAY), 180);
		Set<String> across = new HashSet<>();
		for (String line : draw(serie)) {
			// Keeps only horizontal lines spanning the full plot width; the backreference requires
			// both ends to have the same y.
			if (line.matches("27,(\\d+)-573,\\1")) {
				across.add(line);
			}
		}
		// The range 100..200 with step 50 puts gridlines at 100 → 373, 150 → 373 − 173 = 200 and
		// 200 → 27.
		assertEquals(new HashSet<>(Arrays.asList("27,27-573,27", "27,200-573,200", "27,373-573,373")), across);
	}

	@Test
	public void chartScalesMapBackAndTakeASingleDate() {
		Transformer axis = new Transformer(0, 1, 27, 346);
		// getValue and getFloatValue must be inverse: 0.25 mapped out and back returns 0.25.
		assertEquals(0.25, axis.getFloatValue(axis.getValue(0.25)), 1e-6);
		// Both points on one date sit at the left edge of the plot.
		Serie serie = serie("Score", 0, 50, 10);
		serie.add(new Date(1000 * DAY), 10);
		serie.add(new Date(1000 * DAY), 30);
		assertTrue(draw(serie).contains("27,304-27,165"));
	}

	@Test
	public void smsSendsTextAndLongMessages() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		SmsSender.sendSMS(context, "5550100", "Your move");
		assertEquals("5550100", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Your move", sms.getLastSentTextMessageParams().getText());

		SmsContent content = new SmsContent();
		content.setCellNumber("5550101");
		content.setBody("Rematch?");
		SmsSender.sendSMS(context, content);
		assertEquals("5550101", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Rematch?", sms.getLastSentTextMessageParams().getText());

		// Robolectric has no SMS service for SmsManager.divideMessage to ask: one that answers defaults.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		// 400 characters is more than one SMS can carry, which forces the multipart path.
		String longText = new String(new char[400]).replace('\0', 'x');
		SmsSender.sendSMS(context, "5550102", longText);
		ShadowSmsManager.TextMultipartParams multi = sms.getLastSentMultipartTextMessageParams();
		assertEquals("5550102", multi.getDestinationAddress());
		assertTrue(multi.getParts().size() > 1);
		// The parts joined in order must give back the exact text, with nothing lost or added at
		// the splits.
		assertEquals(longText, String.join("", multi.getParts()));
		// Each part keeps its own sent report.
		Set<String> reports = new HashSet<>();
		for (PendingIntent sent : multi.getSentIntents()) {
			assertFalse(shadowOf(sent).isCanceled());
			reports.add(shadowOf(sent).getSavedIntent().getStringExtra(SmsSender.SMS_DELIVERY_MSG_PARAM));
		}
		// Each sent report must be live and carry its own SMS_DELIVERY_MSG_PARAM value; the count
		// of distinct values must equal the count of parts.
		assertEquals(multi.getParts().size(), reports.size());
	}

	/** A caller's scanning screen. */
	public static class ScanActivity extends BarcodeActivity {
		/**
		 * Holds the last contents passed to handleBarcode; it stays null while no scan has been
		 * handed on.
		 */
		String mHanded;

		@Override
		public void handleBarcode(String contents) {
			mHanded = contents;
		}
	}

	@Test
	public void barcodeAsksForAScanAndHandsTheResultOn() {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		scan.scanBarcode();
		IntentForResult asked = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
		assertEquals("com.google.zxing.client.android", asked.intent.getPackage());
		// Only a RESULT_OK answer carrying SCAN_RESULT should reach handleBarcode.
		shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		assertEquals("4006381333931", scan.mHanded);
	}

	@Test
	public void barcodeCancelledOrWithoutScannerHandsNothingOn() {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		scan.scanBarcode();
		shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("Scan canceled", ShadowToast.getTextOfLatestToast());
		// Makes Robolectric resolve started activities, so the scanner intent now finds no handler
		// and scanBarcode takes its not-found path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		scan.scanBarcode();
		assertEquals("Barcode program not found", ShadowToast.getTextOfLatestToast());
		// Neither the cancelled scan nor the missing scanner may reach handleBarcode.
		assertNull(scan.mHanded);
	}

	@Test
	public void tokenizerReadsTypedFields() {
		// A comma reads as a decimal point, an empty field reads as 0 for a number, and a value
		// too large for an int still reads as a long.
		Tokenizer line = new Tokenizer("name|12|3,5||true|9000000000");
		assertEquals("name", line.getNextToken());
		assertEquals(12, line.getNextInt());
		assertEquals(3.5, line.getNextDouble(), 0);
		assertEquals(0, line.getNextInt());
		assertTrue(line.getNextBoolean());
		assertEquals(9000000000L, line.getNextLong());
		assertFalse(line.hasMoreTokens());
		// Reading past the end returns an empty token rather than throwing.
		assertEquals("", line.getNextToken());
		// The second constructor argument replaces the pipe as the separator.
		Tokenizer csv = new Tokenizer("a;b", ";");
		assertEquals("a", csv.getNextToken());
		assertEquals("b", csv.getNextToken());
	}

	@Test
	public void stringUtilFormatsRoundsAndEscapes() {
		// Halves round away from zero: 1.25 to one place gives 1.3, and −2.5 to none gives −3.
		assertEquals("1.3", StringUtil.format(1.25, 1));
		assertEquals("-3", StringUtil.format(-2.5, 0));
		// Zero formatted with a third argument of 0.0 yields an empty string.
		assertEquals("", StringUtil.format(0, 0, 0.0));
		// The boolean drops trailing zeros: 2.50 prints as 2.5.
		assertEquals("2.5", StringUtil.format(2.5, 2, true));
		assertEquals("007", StringUtil.zeroPad(7, 3));
		assertEquals(1.5, StringUtil.roundNearestHalf(1.3), 0);
		// Non-ASCII letters become percent-escaped UTF-8 bytes, while the pipe and the at sign
		// become caret codes, so escaped text cannot contain the Tokenizer's separator.
		assertEquals("bl%c3%a5^100a^101b", StringUtil.escapeCharacters("bl\u00e5|a@b"));
		// Both numeric and named HTML entities are turned back into characters.
		assertEquals("bl\u00e5b\u00e6r & \"\u00d8l\"", StringUtil.unescapeString("bl&#229;b&#230;r &amp; &quot;&#216;l&quot;"));
	}

	@Test
	public void stringUtilKeepsZerosBeforeThePoint() {
		// Dropping trailing zeros stops at the decimal point, so 30 stays 30 rather than becoming
		// 3.
		assertEquals("30", StringUtil.format(30, 0, true));
		assertEquals("20", StringUtil.format(20, 1, true));
		assertEquals("100", StringUtil.format(100, 0, -1.0, true));
	}

	@Test
	public void encryptRoundTrip() throws Exception {
		String secret = EncryptUtil.encrypt("0123456789abcdef", "Sudoku \u00e6 duel");
		assertNotEquals("Sudoku \u00e6 duel", secret);
		assertEquals("Sudoku \u00e6 duel", EncryptUtil.decrypt("0123456789abcdef", secret));
		// Encrypting the same text twice gives different output, so tests may compare only
		// decrypted values.
		assertNotEquals(secret, EncryptUtil.encrypt("0123456789abcdef", "Sudoku \u00e6 duel"));
		// The app's own encryption never hands back the value itself.
		assertNotEquals("Sudoku duel", SudokuDuelController.getInstance().encryptString("Sudoku duel"));
	}

	@Test
	public void httpKeepsTheBodyUndecodedWhenAskedAndFailsOnACutOne() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// A length of 0 makes the response chunked, so a body that ends without its final
			// chunk is detectably cut short.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("a+b%21".getBytes());
			exchange.getResponseBody().flush();
			if (exchange.getRequestURI().getPath().equals("/cut")) {
				// Thrown after the flush and before close: the client has received the bytes but
				// never the body's end.
				throw new IOException("The connection drops before the body's end");
			}
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// false keeps the body as sent; the default constructor URL-decodes it, turning "+"
			// into a space and "%21" into "!".
			HttpCommunication raw = new HttpCommunication(false);
			assertTrue(raw.downloadUrl(url + "/", "x=1"));
			assertEquals("a+b%21", raw.getLastResult());
			HttpCommunication decoding = new HttpCommunication();
			assertTrue(decoding.downloadUrl(url + "/", "x=1"));
			assertEquals("a b!", decoding.getLastResult());
			assertFalse(decoding.downloadUrl(url + "/cut", "x=1"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void keyboardShowsForTheTextView() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		EditText text = new EditText(screen);
		text.setId(R.id.line1);
		screen.setContentView(text);
		// Finds the view by id in the screen's content and asks the input method to show the
		// keyboard for it.
		ActivityUtil.showKeyboard(screen, R.id.line1);
		assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void layoutUtilAndListAdapterFillAScreen() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(screen);
		LayoutUtil.addHeaderLine(screen, layout, R.string.app_name);
		TextView header = (TextView) layout.getChildAt(0);
		assertEquals(screen.getString(R.string.app_name), header.getText().toString());
		assertEquals(Color.BLACK, header.getCurrentTextColor());

		List<BO> items = new ArrayList<>(Arrays.asList(bo(5), bo(6), bo(7)));
		BOListAdapter adapter = new BOListAdapter(screen, items, R.layout.friendlistitem) {
			@Override
			protected void updateView(ViewGroup parent, LinearLayout row, BO entry, int position) {
				((TextView) row.findViewById(R.id.line1)).setText("id " + entry.getId());
			}
		};
		assertEquals(3, adapter.getCount());
		// With no view to reuse, the adapter inflates a row and fills it through updateView for
		// position 1.
		View row = adapter.getView(1, null, layout);
		assertEquals("id 6", ((TextView) row.findViewById(R.id.line1)).getText().toString());
		// A row handed back is reused rather than inflated again, and is refilled for the new
		// position.
		assertSame(row, adapter.getView(2, row, layout));
		assertEquals("id 7", ((TextView) row.findViewById(R.id.line1)).getText().toString());
		// Removing index 0 shifts the remaining items down, so id 6 becomes the first.
		adapter.Remove(0);
		assertEquals(2, adapter.getCount());
		assertEquals(6, ((BO) adapter.getItem(0)).getId());
	}

	private static BO bo(long id) {
		BO bo = new BO();
		bo.setId(id);
		return bo;
	}

	private static Serie serie(String title, double min, double max, double step) {
		Serie serie = new Serie(title, min, max, step);
		serie.setSymbols(Color.BLUE, Symbol.eSymbolType.Circle, Serie.eLineType.Line);
		return serie;
	}

	/** Draws a 600 x 400 chart of the serie: each line as "x1,y1-x2,y2" and each text as it is. */
	private static List<String> draw(Serie serie) {
		ChartView chart = new ChartView(RuntimeEnvironment.getApplication());
		chart.addSerie(serie);
		// Laying out directly gives the view its 600 × 400 size without a parent or a measure
		// pass.
		chart.layout(0, 0, 600, 400);
		List<String> drawn = new ArrayList<>();
		chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
				// Coordinates are rounded to whole pixels so that the recorded strings compare
				// exactly with the expected ones.
				drawn.add(Math.round(x1) + "," + Math.round(y1) + "-" + Math.round(x2) + "," + Math.round(y2));
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		return drawn;
	}
}
