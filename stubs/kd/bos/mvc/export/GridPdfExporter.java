// Stand-in for the platform's PDF renderer: no layout, it writes the caption, header and rows it is given as text lines into a .pdf-named file under the system temp folder.
package kd.bos.mvc.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class GridPdfExporter {
    public String export(String caption, List<ReportColumn> columns, DynamicObjectCollection rows,
            PaperSetting paperSetting, Map<String, Object> columnSetting) {
        try {
            File file = File.createTempFile("report-", ".pdf");
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                out.write(caption == null ? "" : caption);
                out.write('\n');
                StringBuilder line = new StringBuilder();
                for (ReportColumn col : columns) {
                    line.append(line.length() > 0 ? "\t" : "").append(col.getCaption());
                }
                out.write(line.append('\n').toString());
                for (DynamicObject row : rows) {
                    line.setLength(0);
                    for (int i = 0; i < columns.size(); i++) {
                        Object value = row.get(columns.get(i).getFieldKey());
                        if (value instanceof DynamicObject) {
                            DynamicObject ref = (DynamicObject) value;
                            value = ref.get("name") != null ? ref.get("name") : ref.getPkValue();
                        }
                        line.append(i > 0 ? "\t" : "").append(value == null ? "" : value);
                    }
                    out.write(line.append('\n').toString());
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }
}
