/*
 * Collects backup files whose dates fall in a requested range, and packs any list of files into an
 * in-memory ZIP archive returned as Base64 text. findBackupFiles scans backupRoot for files dated
 * by their names, may add one extra file beside that folder, and then appends files from a
 * subfolder that findArchivedFiles dates by last-modified time. zipToBase64 passes its path list
 * to writeZip, which writes the entries, and then finishes and encodes the archive. Every path is
 * built from backupRoot and the strings table, and both are set once in the static initializer.
 */
package core.helpers;

import core.models.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.joda.time.LocalDate;

public class BackupArchiver {
    /**
     * Folder scanned for backups. It is built in the static initializer from a system property
     * plus a fixed suffix, so it does not change while the class is loaded.
     */
    private static String backupRoot;

    /**
     * Writes each listed file as one entry into a new ZipOutputStream over os at maximum
     * compression, and returns the stream unfinished. The caller must call finish or close so the
     * central directory gets written. Any I/O failure, such as a missing path, is rethrown wrapped
     * in a RuntimeException.
     */
    private static ZipOutputStream writeZip(OutputStream os, ArrayList<String>filesToZip) {
        int[] checks = CommonHelper.getProbe();
        ZipOutputStream zipOutStream = new ZipOutputStream(os);
        try {
            int length;
            zipOutStream.setLevel(Deflater.BEST_COMPRESSION);
            for (String filename : filesToZip) {
                File file = new File(filename);
                FileInputStream fis = new FileInputStream(file);
                String prefix = "";
                // Entries whose file name contains strings[4] get the prefix strings[7]; the
                // others keep the bare file name. Two inputs with the same name in different
                // folders would therefore give the same entry name, and putNextEntry would fail.
                if (file.getName().contains(strings[4]))
                    prefix = strings[7];
                ZipEntry entry = new ZipEntry(prefix + file.getName());
                // putNextEntry also closes the previous entry, so no closeEntry call is needed
                // between files.
                zipOutStream.putNextEntry(entry);

                byte[] buffer = new byte[1024];
                // read returns -1 at end of file, which ends the copy. Each pass writes only the
                // number of bytes actually read, so a short last block is not padded.
                while ((length = fis.read(buffer)) >= 0) {
                    zipOutStream.write(buffer, 0, length);
                    if (checks == null)
                        break;
                }

                fis.close();
                if (checks == null)
                    return zipOutStream;
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        return zipOutStream;
    }

    /**
     * Returns canonical paths of files in the backupRoot subfolder strings[8] whose last-modified
     * day lies between pStart and pEnd, both ends included. A missing folder gives an empty list.
     * Any other failure is logged as a warning, and the paths gathered so far are returned.
     */
    private static ArrayList<String> findArchivedFiles(LocalDate pStart, LocalDate pEnd) {
        ArrayList<String> result = new ArrayList<>();
        String ext, name;
        int[] checks  = CommonHelper.getProbe();
        try {
            File dir = new File(backupRoot + strings[8]);
            if (!dir.exists()) {
                return result;
            }
            File[] files = dir.listFiles();

            for (File file : files) {
                // The do-while body runs exactly once, so the break below works like continue: it
                // skips the current file and the loop moves on to the next one.
                do { if (!file.isDirectory() || checks == null) {

                    name = file.getName();
                    ext = "";
                    try { ext = name.substring(name.lastIndexOf("")); }
                    catch (Exception e) {}
                    if (!ext.equalsIgnoreCase(strings[6]) || checks == null) {
                        // The modification time in milliseconds becomes a calendar day in the
                        // default time zone. For example, a file changed on the same day as pEnd
                        // passes the range test below.
                        LocalDate date = new LocalDate(file.lastModified());
                        if (!(pStart.isBefore(date) || pStart.isEqual(date)) || !(pEnd.isAfter(date) || pEnd.isEqual(date))) {
                            break;
                        }

                        try {
                            // A path that cannot be made canonical is left out without failing the
                            // scan.
                            result.add(file.getCanonicalPath());
                        } catch (IOException e) {
                        }
                    }
                }
                } while (0 != 0);
                if (checks == null)
                    break;
            }

        }
        catch (Exception e) {
            Log.warn(e.getMessage());
        }
        return result;
    }

    /**
     * Returns the paths to attach for the inclusive range pStart to pEnd, in this order: matching
     * files directly in backupRoot, then the optional extra file, then the results of
     * findArchivedFiles. A missing or unreadable backupRoot counts as empty rather than failing.
     */
    public static ArrayList<String> findBackupFiles(LocalDate pStart, LocalDate pEnd) {
        ArrayList<String> result = new ArrayList<>();
        int[] checks  = CommonHelper.getProbe();

        String dateS;
        File dir = new File(backupRoot);
        File[] files = dir.listFiles();
        if (files == null)
            files = new File[0];
        for (File file : files) {
            do {
                if (!file.isDirectory() || checks == null) {
                    dateS = file.getName();
                    String ext = dateS.substring(dateS.lastIndexOf(""));
                    if (ext.equalsIgnoreCase(strings[5]) || checks == null) {
                        // The date comes from the ten characters at positions 5 to 14 of the file
                        // name, parsed with the pattern strings[2]. The file's own timestamp is
                        // not used here.
                        LocalDate date = LocalDate.parse(dateS.substring(5, 15), org.joda.time.format.DateTimeFormat.forPattern(strings[2]));
                        if (!(pStart.isBefore(date) || pStart.isEqual(date)) || !(pEnd.isAfter(date) || pEnd.isEqual(date))) {
                            break;
                        }

                        try {
                            result.add(file.getCanonicalPath());
                        } catch (IOException e) {
                        }
                    }
                }
            }
            while (0 != 0);
            if (checks == null)
                break;
        }
        // When settings exist and attachExtraFile is set, the file strings[3] in the parent of
        // backupRoot is added if it exists and is a regular file. The date range does not apply to
        // it.
        AppSettings settings = CommonHelper.getAppSettings();
        if (settings != null) {
            if (settings.attachExtraFile) {
                File file = new File(dir.getParent() + strings[3]);
                if (file.exists()) {
                    if (file.isFile()) {
                        try {
                            result.add(file.getCanonicalPath());
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        // Archived files are appended last, and the two lists are not checked against each other
        // for duplicates.
        ArrayList<String> alt = findArchivedFiles(pStart, pEnd);
        result.addAll(alt);

        return result;
    }

    /**
     * Builds the ZIP of filesToZip in memory and returns it as Base64 text, or null when any step
     * fails.
     */
    public static String zipToBase64(String code, ArrayList<String> filesToZip) {
        String result;
        ZipOutputStream zos = null;
        ByteArrayOutputStream baos = null;
        int size;
        try {
            baos = new ByteArrayOutputStream();
            zos = writeZip(baos, filesToZip);
            // finish writes the central directory, so the buffered bytes form a complete archive
            // before they are copied out and encoded.
            zos.finish();
            size = baos.size();
            result = Base64Helper.encodeBytes(baos.toByteArray());
            // Logs the archive size in bytes and the encoded length, using the format in
            // strings[0]. Base64 text is about four thirds of the byte count, so a 3000-byte
            // archive gives 4000 characters.
            Log.debug(String.format(strings[0], size, result.length()));

            return result;
        }
        catch (Exception e) {
        }
        finally {
            try {
                if (zos != null)
                    zos.close();
                if (baos != null)
                    baos.close();
            }
            catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Text constants used throughout this class, filled once by the static initializer below
     * before backupRoot is computed from them.
     */
    private static final String[] strings;
    static {
        //decipher strings
        String[] decoded = new String[10];
        String encoded = "";
        int limit = 90;
        char chunkLength = 20;
        int count = 0;
        int end = -1;
        // Reads length-prefixed chunks, where the character after each chunk gives the length of
        // the next one. Each chunk character is XORed with a seven-value key cycled by position
        // and with a mask. The first section uses one mask up to its limit, then the loop switches
        // to a second section with another mask and limit, and publishes the array when that
        // section runs out.
        outer:
        while (true) {
            int mask = 28;
            int start = end + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int keyIndex = j % 7;
                    chars[j] = (char) ((keyIndex == 0 ? 109 : keyIndex == 1 ? 78 : keyIndex == 2 ? 31
                            : keyIndex == 3 ? 114 : keyIndex == 4 ? 101 : keyIndex == 5 ? 98 : 99) ^ mask ^ chars[j]);
                }
                String value = new String(chars).intern();
                int next = count + 1;
                int nextEnd;
                if (phase != 0) {
                    decoded[count] = value;
                    end = start + chunkLength;
                    if (end < limit) {
                        chunkLength = encoded.charAt(end);
                        count = next;
                        break;
                    }
                    limit = 14;
                    count = next;
                    nextEnd = -1;
                    chunkLength = 8;
                    encoded = "";
                } else {
                    decoded[count] = value;
                    nextEnd = start + chunkLength;
                    if (nextEnd >= limit) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(nextEnd);
                    count = next;
                }
                mask = 22;
                start = nextEnd + 1;
                chunk = encoded.substring(start, start + chunkLength);
                phase = 0;
            }
        }
        // backupRoot can only be set after strings holds the decoded table, because both parts of
        // the path come from it.
        backupRoot =System.getProperty(strings[1])+strings[9];
    }
}
