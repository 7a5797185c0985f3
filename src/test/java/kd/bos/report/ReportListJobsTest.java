/*
 * Drives the sample report page with client requests written as JSON and checks the actions each
 * reply carries: the totals row and the row count computed in the background, the column dialog
 * and its reset, posted column order and widths, row selection, masking and revealing of a private
 * field, a column the user may not read, and Excel and PDF export. Each test gets a freshly opened
 * page. After each test, forgetTheUsersSettings() wipes what the test saved for the user, so no
 * test starts from another test's columns.
 */
package kd.bos.report;

import static kd.bos.example.Page.arg;
import static kd.bos.example.Page.column;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.example.Page;
import kd.bos.permission.api.PermissionService;
import kd.bos.userconfig.GridConfigDAO;

/** Totals, column configuration, selection, privacy and export of the report page. */
class ReportListJobsTest {
    /**
     * Opened again before every test, so only what was saved for the user can carry over from one
     * test to the next.
     */
    private Page page;

    @BeforeEach
    void open() throws IOException {
        page = new Page("report");
    }

    /**
     * Runs after every test, including one that switched to user 3. User 1 is set back first, so
     * the cleanup reaches the user the saving tests ran as.
     */
    @AfterEach
    void forgetTheUsersSettings() {
        RequestContext.get().setCurrUserId(1L);
        // Removes the saved column configuration of the report's list control, which the column
        // dialog and the posted order and widths write.
        new GridConfigDAO().deleteGridConfig("sample_report", "reportlistap");
        // Storing null under the form's setting key clears the second per-user store a test may
        // have written to.
        page.view.getModel().setCurrUserSetting(1L, page.view.getFormShowParameter().getSettingKey(), null);
    }

    /**
     * The grid under test; its key is the 'key' every request below names.
     */
    private ReportList list() {
        return page.view.getControl("reportlistap");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> columns(List<Map<String, Object>> actions) {
        // The column list is the 'columns' entry of the first argument of the column-building
        // call, with one map per column holding keys such as dataIndex, visible and width.
        Map<String, Object> meta = arg(actions, "InvokeControlMethod");
        return (List<Map<String, Object>>) ((Map<String, Object>[]) meta.get("args"))[0].get("columns");
    }

    @Test
    void totalsAndTheAsyncRowCountComeFromTheRows() throws InterruptedException {
        // getSumData answers with the floating bottom row; its amount is the sum over all ten
        // rows.
        Map<String, Object> sum = arg(page.send("{'key':'reportlistap','method':'getSumData','args':[]}"), "setFloatButtomData");
        assertEquals("2451.89", sum.get("amount"));
        // The real count arrives later, so the loop polls up to 100 times, 20 ms apart (about two
        // seconds), until a reply carries setListRealPageCount. If none does, count stays null and
        // the assertion below fails with a NullPointerException.
        Map<String, Object> count = null;
        for (int i = 0; i < 100 && count == null; i++) {
            count = arg(page.send("{'key':'reportlistap','method':'queryExceedMaxCount','args':['t']}"), "setListRealPageCount");
            Thread.sleep(20);
        }
        assertEquals(10, count.get("datacount"));
        // The timestamp sent in the request comes back unchanged.
        assertEquals("t", count.get("timestamp"));
    }

    @Test
    void theColumnDialogSavesAHiddenColumnAndResetBringsItBack() {
        // Opening the column dialog only shows the grid-config form; the columns stay as they are.
        Map<String, Object> shown = arg(page.send("{'key':'reportlistap','method':'listFieldsControl','args':[[{'k':'billno','w':120}]]}"),
                "showForm");
        assertEquals("ide_gridconfig", shown.get("formId"));
        // Closing with setConfig sends the new config as a JSON string, with its quotes escaped
        // inside the single-quoted request. billdate is marked hide there, so the rebuilt columns
        // must show it invisible.
        List<Map<String, Object>> rebuilt = page.send("{'close':{'action':'setConfig','option':{},'gridConfig':"
                + "'[{\\'fieldKey\\':\\'billno\\'},{\\'fieldKey\\':\\'billdate\\',\\'hide\\':true}]'}}");
        Map<String, Object> billdate = columns(rebuilt).stream().filter(c -> "billdate".equals(c.get("dataIndex"))).findFirst().get();
        assertEquals(false, billdate.get("visible"));
        // initGrid rebuilds from the saved config; index 2 is billdate, after fseq and billno, so
        // the hiding was kept.
        assertEquals(false, columns(page.send("{'key':'reportlistap','method':'initGrid','args':[]}")).get(2).get("visible"));
        page.send("{'key':'reportlistap','method':'listFieldsControl','args':[[]]}");
        // Reopening the dialog and closing it with reset makes every column visible again; a
        // column without a visible key counts as visible.
        List<Map<String, Object>> reset = page.send("{'close':{'action':'reset','option':{}}}");
        assertTrue(columns(reset).stream().allMatch(c -> !Boolean.FALSE.equals(c.get("visible"))));
    }

    @Test
    void columnOrderAndWidthsArePostedAndUsedByTheNextBuild() {
        // Only amount then billno are posted. In the expected build, traced from the default order
        // fseq, billno, billdate, customer, billstatus, amount, phone, amount moves ahead of
        // billno and phone follows it.
        page.send("{'key':'reportlistap','method':'postColsInfo','args':[[{'k':'amount'},{'k':'billno'}]]}");
        // The width goes out as the string '150' and is kept as the number 150 in the user's grid
        // config rows, where billno is index 1 in the posted order.
        page.send("{'key':'reportlistap','method':'postColWidth','args':['billno','150']}");
        // Widths are nested by control key, then 'cw', then field. Amount's 90 shows on the next
        // build at column index 1, compared as text.
        page.send("{'key':'reportlistap','method':'saveGridViewWidth','args':[{'reportlistap':{'cw':{'amount':90}}}]}");
        List<Map<String, Object>> columns = columns(page.send("{'key':'reportlistap','method':'initGrid','args':[]}"));
        assertEquals(Arrays.asList("fseq", "amount", "phone", "billno", "billdate", "customer", "billstatus"),
                columns.stream().map(c -> c.get("dataIndex")).collect(Collectors.toList()));
        assertEquals("90", columns.get(1).get("width").toString());
        assertEquals(150, list().getReportListProxy().getUserGridConfigRows().get(1).getColWidth());
    }

    @Test
    @SuppressWarnings("unchecked")
    void rowSelectionIsPushedAndKeptInTheGridState() {
        // Select-all answers with both the selected count, 10, and a selectRows array holding one
        // index per row.
        List<Map<String, Object>> all = page.send("{'key':'reportlistap','method':'selectAllRows','args':[]}");
        assertEquals(10L, ((Number) ((Map<String, Object>) arg(all, "setSelectedDataInfo")).get("selectedRowsCount")).longValue());
        assertEquals(10, ((int[]) arg(all, "selectRows")).length);
        // The arguments are the row indexes and a nested list of them. Deselecting row 2 after
        // select-all leaves 9 selected and records 2 among the not-selected rows.
        Map<String, Object> less = arg(page.send("{'key':'reportlistap','method':'clearRowSelection','args':[[2],[[2]]]}"), "setSelectedDataInfo");
        assertEquals(9L, ((Number) less.get("selectedRowsCount")).longValue());
        assertArrayEquals(new int[]{2}, list().getNotSelectedRows());
        page.send("{'key':'reportlistap','method':'clearSelection','args':[]}");
        // clearSelection drops the select-all flag from the grid's entry state.
        assertFalse(list().getEntryState().isSelectAllRows());
        // After clearing, adding row 4 counts 1 and puts 4 in the entry state's selRows.
        Map<String, Object> one = arg(page.send("{'key':'reportlistap','method':'addRowSelection','args':[[4],[[4]]]}"), "setSelectedDataInfo");
        assertEquals(1L, ((Number) one.get("selectedRowsCount")).longValue());
        assertEquals(Arrays.asList(4), list().getEntryState().get("selRows"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aPrivateFieldIsMaskedAndRevealedOnlyToAUserWhoMayDecrypt() {
        // On opening, the phone of the second rendered row keeps only its first two and last two
        // digits.
        assertEquals("13*******22", column(arg(page.rendered, "data"), "phone").get(1));
        // The arguments are row 2, field phone and primary key 1002. The admin user may decrypt,
        // so the first field state holds the full number.
        Map<String, Object> plain = arg(page.send("{'key':'reportlistap','method':'getPlainText','args':[2,'phone',[1002]]}"), "setPlainText");
        Map<String, Object> state = ((List<Map<String, Object>>) plain.get("fieldstates")).get(0);
        assertEquals("13800002222", state.get("v"));
        // The same request sent as user 2 through the 'user' key gets no setPlainText action, only
        // a single error notification.
        List<Map<String, Object>> refused = page.send("{'user':2,'key':'reportlistap','method':'getPlainText','args':[2,'phone',[1002]]}");
        assertEquals(null, (Object) arg(refused, "setPlainText"));
        assertEquals(1, ((List<Object>) arg(refused, "showErrorNotification")).size());
    }

    @Test
    void aColumnTheUserMayNotReadIsNotRevealed() throws IOException {
        // User 3 loses read rights on amount before the page opens, and the new page is built for
        // that user; the after-each step switches back to user 1.
        PermissionService.StandIn.denyRead(3L, "sample_report", "amount");
        RequestContext.get().setCurrUserId(3L);
        Page denied = new Page("report");
        // Asking to reveal the unreadable column gives no setPlainText action.
        assertEquals(null, (Object) arg(denied.send("{'key':'reportlistap','method':'getPlainText','args':[2,'amount',[1002]]}"), "setPlainText"));
    }

    @Test
    void excelExportWritesEachCellAsTheGridShowsItAndPdfReachesTheRenderer() throws IOException {
        // The reply shows the export-progress form and carries the path of the written workbook
        // under 'return'.
        List<Map<String, Object>> actions = page.send("{'key':'reportlistap','method':'exportExcel','args':[]}");
        assertEquals("bos_reportexportprogress", ((Map<?, ?>) arg(actions, "showForm")).get("formId"));
        String file = arg(actions, "return");
        try (InputStream in = new FileInputStream(file); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            Sheet sheet = wb.getSheetAt(0);
            // Row 1 holds the column captions, so cell 1 is the bill number's.
            assertEquals("Bill number", sheet.getRow(1).getCell(1).toString());
            List<String> cells = new ArrayList<>();
            // Cells are read as POI formats them, so the numeric sequence 1 reads as "1.0".
            sheet.getRow(2).forEach(cell -> cells.add(cell.toString()));
            // the combo's caption, the formatted date and amount, and the phone masked even for the admin
            assertEquals(Arrays.asList("1.0", "SO-001", "2026-01-05", "Acme", "Saved", "120.50", "13*******11"), cells);
            // Data starts at row 2, so a last index of 11 means ten data rows and nothing after
            // them.
            assertEquals(11, sheet.getLastRowNum());
        }
        // exportPdf, given null and an empty option map, also returns a file path; read as UTF-8
        // text, the file must contain the tenth bill.
        String pdf = arg(page.send("{'key':'reportlistap','method':'exportPdf','args':[null,{}]}"), "return");
        assertTrue(new String(Files.readAllBytes(Paths.get(pdf)), StandardCharsets.UTF_8).contains("SO-010"));
    }
}
