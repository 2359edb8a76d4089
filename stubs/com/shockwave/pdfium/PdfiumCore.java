/*
 * Stand-in for pdfium-android's PdfiumCore (com.shockwave.pdfium.PdfiumCore), the part of the PDF viewer
 * (com.github.barteksc.pdfviewer.PDFView) that calls pdfium's native libraries, which do not load on a JVM.
 * It takes this class's place in the build (the library's other classes, PdfDocument and Size, stay). It
 * reads the file it is given for real: a PDF's pages are its "/Type /Page" objects (an uncompressed page
 * tree), each as large as its /MediaBox, or the document's first one, in points, shown at the screen's
 * density. It renders no page content: a rendered part of a page is white. A file without the PDF header or
 * without pages is refused as pdfium refuses it, with an IOException.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    /** A page without a /MediaBox anywhere in the file: A4, in points. */
    private static final float[] DEFAULT_PAGE = {595f, 842f};

    private final int densityDpi;
    /** The page sizes (width, height in points) of each open document. */
    private final Map<PdfDocument, List<float[]>> pages = new HashMap<PdfDocument, List<float[]>>();
    private long lastDocument;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // the descriptor stays open with the document (closeDocument closes it)
        PdfDocument document = newDocument(read(new FileInputStream(fd.getFileDescriptor())), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    /**
     * The password is ignored in this stub, so an encrypted PDF is neither refused nor unlocked,
     * unlike pdfium-android, which needs the right password to open it.
     */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, "ISO-8859-1");
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        float[] first = DEFAULT_PAGE;
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            first = size(box);
        }
        List<float[]> sizes = new ArrayList<float[]>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            // the page's own object: from its "obj" to its "endobj"
            int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            box = MEDIA_BOX.matcher(text.substring(start, end < 0 ? text.length() : end));
            sizes.add(box.find() ? size(box) : first);
        }
        if (sizes.isEmpty()) {
            throw new IOException("file has no pages");
        }
        PdfDocument document = new PdfDocument();
        synchronized (pages) {
            document.mNativeDocPtr = ++lastDocument;
            pages.put(document, sizes);
        }
        return document;
    }

    public int getPageCount(PdfDocument document) {
        return sizes(document).size();
    }

    /**
     * Opens nothing in this stub: the handle is just pageIndex + 1, unlike pdfium-android, which
     * loads the page natively and stores that page's pointer.
     */
    public long openPage(PdfDocument document, int pageIndex) {
        long page = pageIndex + 1;
        synchronized (document.mNativePagesPtr) {
            document.mNativePagesPtr.put(pageIndex, page);
        }
        return page;
    }

    /** The page's size in pixels at the screen's density. */
    public Size getPageSize(PdfDocument document, int index) {
        float[] size = sizes(document).get(index);
        return new Size((int) (size[0] * densityDpi / 72f), (int) (size[1] * densityDpi / 72f));
    }

    /**
     * Only fills the whole bitmap with white and ignores every other argument in this stub, unlike
     * pdfium-android, which draws the page's content into the given part of the bitmap.
     */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument document) {
        synchronized (pages) {
            pages.remove(document);
        }
        synchronized (document.mNativePagesPtr) {
            document.mNativePagesPtr.clear();
        }
        if (document.parcelFileDescriptor != null) {
            try {
                document.parcelFileDescriptor.close();
            } catch (IOException e) {
                // closed already
            }
            document.parcelFileDescriptor = null;
        }
    }

    /**
     * Always an empty Meta in this stub, while pdfium-android reads the document's title, author
     * and other information fields.
     */
    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    /** The outline is not read: no bookmarks. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return new ArrayList<PdfDocument.Bookmark>();
    }

    /** Link annotations are not read: no links. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int pageIndex) {
        return new ArrayList<PdfDocument.Link>();
    }

    /** Maps a rectangle in page points (origin bottom left) onto the page as drawn at start, of size size. */
    public RectF mapRectToDevice(PdfDocument document, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        float[] page = sizes(document).get(pageIndex);
        return new RectF(startX + coords.left * sizeX / page[0], startY + (page[1] - coords.top) * sizeY / page[1],
                startX + coords.right * sizeX / page[0], startY + (page[1] - coords.bottom) * sizeY / page[1]);
    }

    private List<float[]> sizes(PdfDocument document) {
        synchronized (pages) {
            List<float[]> sizes = pages.get(document);
            if (sizes == null) {
                throw new IllegalStateException("document closed");
            }
            return sizes;
        }
    }

    private static float[] size(Matcher box) {
        return new float[]{Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
