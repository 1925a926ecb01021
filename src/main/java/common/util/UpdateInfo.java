package common.util;

/** A request for access to the user's e-mail service (DownloadAccess.getAccess). */
public class UpdateInfo {
}
