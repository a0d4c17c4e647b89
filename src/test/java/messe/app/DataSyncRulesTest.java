/*
 * Checks the pieces the database sync is built from, using a local content server and the
 * Robolectric database. Rows are written straight through AppDataDataSource. They are then either
 * exported to XML or merged by a long-press sync started on MainActivity. Tests that rewrite a
 * server file (appdata.xml, fields.xml) read its bytes first and write them back in a finally
 * block, so later tests find the server's usual data. The row helper fixes table 7, an empty
 * source and the sync time, so the exported text can be matched exactly.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the database sync rests on: the XML parsers, the export and the import's I, U and D. */
public class DataSyncRulesTest extends AppHarness {

	/**
	 * Builds a table-7 row with the given group, field, value and delserver flag, and a fixed sync
	 * time of 08:30 on 1 Dec 2026.
	 */
	static AppDataRow row(String group, int field, String value, String delserver) throws Exception {
		AppDataRow row = new AppDataRow();
		row.settable_id(7);
		row.setgroup_id(group);
		row.setfield_id(field);
		row.setfield_value(value);
		row.setsource("");
		row.setdelserver(delserver);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Parsing in GMT makes 08:30 one fixed instant whatever the host's default zone is.
		// Without it, the exported time asserted below would move with the machine running the
		// test.
		utc.setTimeZone(TimeZone.getTimeZone("GMT"));
		row.setsynctime(utc.parse("2026-12-01 08:30"));
		return row;
	}

	@Test
	public void exportEscapesTheValueAndShiftsTheTimeTwoHours() throws Exception {
		AppDataDataSource data = new AppDataDataSource(RuntimeEnvironment.getApplication());
		data.open();
		data.CreateAppData(row("g1", 71, "Berg & \"Sons\" <A/S>", "0"));
		String xml = data.getAllAppData().toString();
		data.close();
		// The value's &, double quotes and angle brackets must come out as entities. The 08:30 GMT
		// time must come out as "01-12-2026 10:30" in day-month-year order.
		assertTrue(xml, xml.contains("<Data><T>7</T><G>g1</G><F>71</F><FV>Berg &amp; &quot;Sons&quot; &lt;A/S&gt;</FV><S></S>"
				+ "<ST>01-12-2026 10:30</ST><D>0</D></Data>"));
	}

	@Test
	public void importInsertsUpdatesAndDeletes() throws Exception {
		AppDataDataSource data = new AppDataDataSource(RuntimeEnvironment.getApplication());
		data.open();
		// The second row carries delserver "1". After the sync it must be gone from the local rows
		// and from the server's appdata.xml, while "Ann Berg" is kept in both.
		data.CreateAppData(row("server-1", 71, "Ann Berg", "0"));
		data.CreateAppData(row("dev-9", 71, "Withdrawn", "1"));
		data.close();
		FormTest.databaseSync(start(MainActivity.class, null));
		List<AppDataRow> rows = FormTest.appData();
		assertEquals(2, rows.size());
		assertEquals("Ann Berg", rows.get(0).getfield_value());
		// The second local row is one the server held, so the import also inserts rows that were
		// not on the device.
		assertEquals("ann@example.com", rows.get(1).getfield_value());
		String store = new String(Files.readAllBytes(new File(server.dataFolder(), "appdata.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(store.contains("Ann Berg"));
		assertFalse(store.contains("Withdrawn"));
	}

	@Test
	public void importedRowWithAnUnreadableTimeIsStoredAndTheRowsAfterItToo() throws Exception {
		File store = new File(server.dataFolder(), "appdata.xml");
		byte[] saved = Files.readAllBytes(store.toPath());
		try {
			// The first Data's ST is "soon", which is no readable time, and here D comes before
			// ST. The row must still be stored, with a null sync time, and the following row must
			// be imported as well.
			Files.write(store.toPath(), ("<App_sync><Data><T>7</T><G>s-1</G><F>71</F><FV>Ann</FV><S></S><D>0</D><ST>soon</ST></Data>"
					+ "<Data><T>7</T><G>s-1</G><F>73</F><FV>ann@example.com</FV><S></S><D>0</D><ST>01-12-2026 10:00:00</ST></Data>"
					+ "</App_sync>").getBytes(StandardCharsets.UTF_8));
			FormTest.databaseSync(start(MainActivity.class, null));
		} finally {
			// Puts the server's usual appdata.xml back even if the sync throws.
			Files.write(store.toPath(), saved);
		}
		List<AppDataRow> rows = FormTest.appData();
		assertEquals(2, rows.size());
		assertNull(rows.get(0).getsynctime());
		assertEquals("ann@example.com", rows.get(1).getfield_value());
	}

	@Test
	public void lookupsReturnTheRowOfTheirIdsAndATakenFieldIdReadsTheStoredRow() throws Exception {
		AppDataDataSource data = new AppDataDataSource(RuntimeEnvironment.getApplication());
		data.open();
		data.CreateAppData(row("g1", 71, "Ann", "0"));
		data.CreateAppData(row("g2", 71, "Bo", "0"));
		// Both rows share table 7 and field 71, so only the group id ("g1") tells the lookup which
		// row to return.
		assertEquals("Ann", data.getDataRow(7, 71, "g1").getfield_value());
		data.close();

		AppFieldDataSource fields = new AppFieldDataSource(RuntimeEnvironment.getApplication());
		fields.open();
		for (String header : new String[] { "Name", "Mail", "Other" }) {
			AppFieldRow field = new AppFieldRow();
			// "Name" and "Other" both get id 1 and "Mail" gets 2. Creating "Other" therefore hits
			// a taken id, and the assertion expects the row already stored under it ("Name") to be
			// returned.
			field.setId(header.equals("Mail") ? 2 : 1);
			field.setHeader(header);
			assertEquals(header.equals("Other") ? "Name" : header, fields.CreatFieldRow(field).getHeader());
		}
		assertEquals("Name", fields.getFieldRow(1).getHeader());
		fields.close();
	}

	@Test
	public void uploadReturnsTheStatusOfThisUploadNotTheLastOne() {
		AppDataXMLController controller = new AppDataXMLController();
		// Two uploads in a row, 200 and then 404: the second call must report its own status, not
		// the one left from the first.
		assertEquals(200, controller.uploadFile(server.base() + "/uploads/UploadHandler.ashx", "<App_sync/>"));
		assertEquals(404, controller.uploadFile(server.base() + "/uploads/Missing.ashx", "<App_sync/>"));
	}

	@Test
	public void fieldParserKeepsOnlyRowsClosedByListHeaderWidthAndReadsOnlyTrueAsTrue() throws Exception {
		File fields = new File(server.dataFolder(), "fields.xml");
		byte[] saved = Files.readAllBytes(fields.toPath());
		try {
			// The first Field is closed by ListHeaderWidth, has Required "TRUE" and Readonly "1".
			// It must read as required but not read-only, because only "true" counts. The second
			// Field has no ListHeaderWidth and must be dropped.
			Files.write(fields.toPath(), ("<Fields><Field><ID>1</ID><Table_ID>7</Table_ID><Required>TRUE</Required><Readonly>1</Readonly>"
					+ "<MaxLength>5</MaxLength><ListHeaderWidth>10</ListHeaderWidth></Field>"
					+ "<Field><ID>2</ID><Table_ID>7</Table_ID></Field></Fields>").getBytes(StandardCharsets.UTF_8));
			List<AppFieldRow> rows = new AppFieldXMLController().LoadXMLByURL();
			assertEquals(1, rows.size());
			assertTrue(rows.get(0).getRequired());
			assertFalse(rows.get(0).getReadonly());
			assertEquals(5, rows.get(0).getMaxlength());
		} finally {
			Files.write(fields.toPath(), saved);
		}
	}

	@Test
	public void tableParserKeepsOnlyRowsClosedByUsingTableHeaders() {
		// Uses the server's usual tables file, which must give exactly one table, "Leads", that
		// can create rows but not delete them.
		List<AppTableRow> tables = new AppTableXMLController().LoadXMLByURL();
		assertEquals(1, tables.size());
		assertEquals("Leads", tables.get(0).getTable_name());
		assertTrue(tables.get(0).getCancreate());
		assertFalse(tables.get(0).getCandelete());
	}
}
