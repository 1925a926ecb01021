/*
 * Represents one row of the media list: either a section heading, built with no values and so no
 * URL, or a downloadable asset whose values give a path under the product root, an install mode, a
 * size and an optional window size. The constructor resolves the remote URL, its cached download
 * location and the local target file. install later moves the cached download into place according
 * to the install mode, unpacking zip archives either inline or in the background through the two
 * extraction listeners. Selection, progress and install state sit in package fields that
 * MediaListModel reads and changes directly.
 */
package ipas.profile.media;

import common.util.ExtractEvent;
import common.util.ExtractListener;
import common.util.FileUtil;
import common.util.PlatformInfo;
import common.util.ZipExtractor;

import common.desktop.DesktopOpener;
import ipas.core.AppContext;
import ipas.profile.VBookCoordinator;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

/**
 * Support for entries in a media list, which is a set of
 * media assets that can be downloaded.
 *
 * media.list.ini
 *
 */
public class MediaEntry
{
    /**
     * Action kinds are chosen in the constructor from the remote file's suffix; ACTION_NONE
     * entries get no play button.
     */
    public static int ACTION_NONE        = 0;
    public static int ACTION_OPEN_PANEL  = 1;
    public static int ACTION_EXTERNAL    = 2;

    private AppContext app;
    private VBookCoordinator launcher;
    private MediaListModel model;
    String title;
    String installMode;
    /**
     * Checkbox state, set by MediaListModel.setValueAt and by the heading cascade;
     * getSelectedEntries ignores it for heading rows.
     */
    boolean selected = false;
    String sizeText = "";
    URL    url = null, cachedUrl = null;
    String targetDir, remoteFileName, localFileName;
    /**
     * Download progress as a whole number, shown by a progress bar whose range is 0 to 100;
     * selectNextPending treats 0 as not yet started.
     */
    int progress = 0;
    /**
     * Set at construction from whether the target file exists (always false for CacheOnly), and
     * set to true after a file-system install; installed rows keep their checkbox value when
     * clicked.
     */
    boolean installed = false;
    boolean noCheckBox = false;
    boolean cacheOnly = false;
    int     actionType = ACTION_NONE;
    /**
     * Null unless the media line carries five or more values; it is passed to the video player for
     * external playback.
     */
    Dimension windowSize= null;

    /**
     * A download may return a zip file, which names files,
     * and a number of files. We extract the files
     * using our own logic, with this callback.
     */
    ExtractListener installListener = new ExtractListener ()
    {
        @Override
        public void stateChanged( ExtractEvent ev )
        {
            if( ev.getState() == ExtractEvent.STARTED )
            {
                app.getDialogs().showMessage( "Installing downloaded files.",
                                 "One moment while the downloaded files are installed.",
                                 null );
            }
            if( ev.getState() == ExtractEvent.FINISHED )
            {
                // Only background extractions reach this listener, so the extracted files are
                // registered with the cache here when extraction completes. They are stamped with
                // the archive's modification time, matching what installToCache does inline for
                // small archives.
                app.getCache().register(
                       ev.getFiles(), 
                       new File(ev.getArchive().getPath()).lastModified() );
                app.getDialogs().dismiss();
            }
        }

        @Override
        public void progressChanged( ExtractEvent ev ) {}

        @Override
        public void failed( ExtractEvent ev )
        {
            // Extraction failures are reported in a dialog only, with no install-log line from
            // this path.
            showInstallError( ev.getMessage() );
        }
    };
    
    /**
     * A download may return a zip file, which names files,
     * and a number of files. We extract the files
     * using our own logic, with this callback, for the
     * simple extraction case.
     */
    ExtractListener expandListener = new ExtractListener ()
    {
        @Override
        public void stateChanged( ExtractEvent ev )
        {
            if( ev.getState() == ExtractEvent.STARTED )
            {
                app.getDialogs().showMessage( "Expanding downloaded files.",
                                 "One moment while the downloaded files are expanded.",
                                 null );
            }
            if( ev.getState() == ExtractEvent.FINISHED )
            {
                // install has already refreshed the row before a background expansion ends, so the
                // archive is deleted here and the whole table is refreshed again.
                app.getDialogs().dismiss();
                FileUtil.delete( ev.getArchive().getPath() );
                model.fireTableDataChanged();
            }
        }

        @Override
        public void progressChanged( ExtractEvent ev ) {}

        @Override
        public void failed( ExtractEvent ev )
        {
            showInstallError( ev.getMessage() );
        }
    };
    
    public MediaEntry( MediaListModel model, String key, String[] vals )
                throws Exception
    {
        this.model = model;
        this.launcher = model.panel.coordinator;
        this.app = launcher.getSettings();
        
        // A key ending in NoCheckBox is stored without that suffix and the row gets no checkbox;
        // the stripped key becomes the title and, for file installs, the base of the local file
        // name.
        if( FileUtil.hasSuffix( key, "NoCheckBox" ) )
        {
            key = FileUtil.removeSuffix( key, "NoCheckBox" );
            noCheckBox = true;
        }
        title = key;
        // Section headings are built with null values, which leaves url null so that isMissing
        // reports true; no field past the title is set for them.
        if( vals == null ) return; // not a media line
        
        // vals[0] is appended to the publisher's product root; the cached URL is the cache's
        // location for that URL, which install reads as the downloaded copy.
        url = new URL( launcher.getPublisherUrls().getProductRoot()+vals[0] );
        cachedUrl = app.getCache().getCachedUrl( url );

        installMode = vals[1];
        remoteFileName = FileUtil.getFileName( url.getFile() );
        // vals[1] is the install mode: CacheOnly, UnzipToCache, or any other value, which is taken
        // as a subfolder of the media downloads folder.
        cacheOnly = installMode.equalsIgnoreCase( "CacheOnly" );
        if( cacheOnly )
        {
            // For CacheOnly the target is the folder holding the cached copy, and the file keeps
            // its remote name.
            targetDir = FileUtil.toDirectory( 
                         FileUtil.getParentPath( cachedUrl.getPath() ), true );
            localFileName = remoteFileName;
            installed = false;
        }
        else
        {
            String baseDir = launcher.getPublisherUrls().getMediaDownloadsUrl();
            targetDir = baseDir+
                        installMode;   
            // The canonical-path check rejects modes that climb out of the downloads folder, such
            // as ../other. The constructor then throws, so loadList reports a syntax error and
            // skips the line.
            if( !isWithinDir( baseDir, targetDir ) )
                throw new Exception( "Install folder outside of base folder: "+installMode );

            // The local name is derived from the key but keeps the remote file's extension, so a
            // zip download still passes install's zip check.
            localFileName = FileUtil.withExtension( 
                FileUtil.toFileName(key), 
                FileUtil.getExtension(remoteFileName) );
            
            installed = isInstalled();
        }
        
        // The suffix checks run in order and each can overwrite the previous result: ogg plays in
        // the audio panel, and ogv and ogm open the external video player. Anything else stays
        // ACTION_NONE.
        if( FileUtil.hasSuffix( remoteFileName, "ogg" ) )
        {
            actionType = ACTION_OPEN_PANEL;
        }
        if( FileUtil.hasSuffix( remoteFileName, "ogv" ) )
        {
            actionType = ACTION_EXTERNAL;
        }
        if( FileUtil.hasSuffix( remoteFileName, "ogm" ) )
        {
            actionType = ACTION_EXTERNAL;
        }
        
        // vals[2] is multiplied by 1024 before formatting; for example, 350 becomes 358400 bytes.
        // Zero or a negative value leaves the size text empty, and a non-number throws.
        long nbytes = Long.parseLong( vals[2] );
        if( nbytes > 0 )
            this.sizeText = PlatformInfo.formatSize( nbytes*1024 );
        
        // vals[3] is the height and vals[4] the width, and both are read only when a fifth value
        // exists.
        if( vals.length > 4 )
            this.windowSize = new Dimension( 
                                  Integer.parseInt(vals[4]),
                                  Integer.parseInt(vals[3]) );        
        
    }
    
    
    
    /**
     * Walks up from the canonical form of path through each parent and reports whether any equals
     * the canonical base. For example, base /data/media and path /data/media/../other resolve to
     * /data/other, whose parents /data and / never match, so the result is false.
     */
    private static boolean isWithinDir( String base, String path ) throws IOException
    {
        File b = new File( base ).getCanonicalFile();
        for( File f = new File( path ).getCanonicalFile(); f != null; f = f.getParentFile() )
            if( f.equals( b ) )
                return true;
        return false;
    }
    
    boolean isInstalled( )
    {
        // The target folder and local name are joined by plain concatenation before the existence
        // check.
        return FileUtil.exists( targetDir+localFileName );
    }
    boolean isCacheOnly()
    {
        return cacheOnly;
    }
    
    boolean hasPlayer()
    {
        return actionType == ACTION_OPEN_PANEL | 
               actionType == ACTION_EXTERNAL;
        
    }
    
    // for debugging the media.list.ini
    void clearCache() throws Exception
    {
        // Heading rows are skipped; for the others FileUtil.checkUrl is applied to the URL, and
        // its exceptions reach runLinkTest, which collects them.
        if( url != null )
            FileUtil.checkUrl( url );
    }
    
    
    boolean isMissing()
    {
        // url is null only for section headings, so throughout the model "missing" marks a heading
        // row.
        if( url == null )
            return true;
        else
            return false;
    }
    
    boolean matchesUrl( URL url )
    {
        if( isMissing() ) return false;
        return this.url.equals( url );
    }
    
    /**
     * Archives larger than 20 MB (20971520 bytes) expand in the background, and expandListener
     * deletes the archive when done. Smaller ones expand inline and are deleted at once. A failed
     * inline expansion keeps the archive and is logged and shown.
     */
    private void unpackArchive( String targetDir, String tfile )
    {
        String zpath = targetDir+tfile;
        ZipExtractor extractor = new ZipExtractor();
        // archives over 20 MB are expanded in the background
        if( new File(zpath).length() > 20971520L )
        {
            extractor.setListener( expandListener );
            extractor.extractInBackground( zpath, targetDir );
        }
        else
        {
            try {
                extractor.extract( zpath, targetDir );
                FileUtil.delete( zpath ); 
            }
            catch( Exception e )
            {
                model.panel.installLog.append( title+": "+e.getMessage()+"\n" );
                showInstallError( e.getMessage() );
            }
        }
    }
    
    /**
     * Expands the downloaded archive into the cache folder. Small archives register their files
     * right away, while large ones are registered by installListener when the background run
     * finishes.
     */
    private void installToCache( String tmpPath )
    {
        try
        {
            ZipExtractor extractor = new ZipExtractor();

            if( new File(tmpPath).length() > 20971520L )
            {
                extractor.setListener( installListener );
                extractor.extractInBackground( tmpPath, 
                   launcher.getSettings().getPaths().getCacheFolder() );
            }
            else
            {
                String autoCache[] = extractor.
                   extract( tmpPath, 
                   launcher.getSettings().getPaths().getCacheFolder() );

                app.getCache().register( 
                        autoCache, 
                        new File(tmpPath).lastModified() );
            }
            
            // The log line and count are added once extraction has been started, so for a
            // background extraction they come before its completion.
            model.panel.installLog.append( title+" installed into the cache.\n" );
            model.panel.installCount++;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            model.panel.installLog.append( title+": "+e.getMessage()+"\n" );
            showInstallError( e.getMessage() );
        }
    }

    private void showInstallError( String message )
    {
        app.getDialogs().showMessage( "Installation Error.", 
                "There was a problem installing downloaded file(s).\n\n"+message,
                null );
    }
    
    /**
     * Install the downloaded copy of this media into the local file system.
     */
    void install()
    {
        // Headings, and entries whose cached download does not exist, are ignored.
        if( isMissing() ) return;

        String tmpPath = cachedUrl.getPath();
        
        if( !FileUtil.exists( tmpPath ) ) return;
        
        // Modes are compared case-insensitively; UnzipToCache and CacheOnly leave installed and
        // the row repaint untouched, because those files stay in the cache.
        if( installMode.equalsIgnoreCase( "UnzipToCache" ) )
        {
            installToCache( tmpPath );
        }
        else
        if( installMode.equalsIgnoreCase( "CacheOnly" ) )
        {
            model.panel.installLog.append( title+" installed into the cache.\n" );
            model.panel.installCount++;
        }
        else
        {
            (new File(targetDir)).mkdirs();
            model.panel.installLog.append( title+"\n" );
            model.panel.installCount++;
            // A failed copy is logged and returns before the entry is marked installed, although
            // the install count was already raised above.
            try {
                FileUtil.copyFile( tmpPath, targetDir+localFileName );
            } catch( IOException e ) {
                model.panel.installLog.append( title+": "+e.getMessage()+"\n" );
                return;
            }

            // handle zips that were not intended for cache
            if( FileUtil.hasSuffix( localFileName, "zip" ) )
                this.unpackArchive( targetDir, localFileName );

            // The entry is marked installed right after the copy and any unpack start, so its
            // checkbox renders disabled and the folder button appears.
            installed = true;
            model.refreshEntry( this );
        }
    }
    
    /**
     * Track download progress using the media data.
     */
    void setProgress( int pval )
    {
        // Stores the rounded percentage passed in by updateProgress and repaints only this row.
        progress = pval;
        model.refreshEntry( this );
    }
    
    /**
     * Play this media asset.
     */
    void play()
    {
        if( actionType == ACTION_OPEN_PANEL )
        {
            // Panel playback uses the remote url, not the installed copy, and is positioned at the
            // main window's popup location.
            Point loc = app.getMainWindow().getPopupLocation();
            app.getAudioPlayer().play( url, url, 
                       title, loc, loc, null );
        }
        
        else if( actionType == ACTION_EXTERNAL )
        {
            // External playback also passes the remote url, with windowSize possibly null.
            app.getVideoPlayer().play( url, windowSize );
            
        }
    }
    
    /**
     * Open this entry's install folder on the desktop.
     */
    void openPage()
    {
        // Opens the downloads folder joined with installMode through the desktop; any failure is
        // only printed.
        try{
            URI uri = DesktopOpener.toUri( 
                  launcher.getPublisherUrls().getMediaDownloadsUrl()+installMode,
                  "" ); 
            (new DesktopOpener( app.getMainWindow().getFrame() )).open( uri );
        } catch( Exception e ) { e.printStackTrace(); }
    }
}
