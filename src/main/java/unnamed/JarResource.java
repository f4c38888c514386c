/*
 * A resource for an entry inside a jar, addressed by a URL whose path contains the "!/" separator.
 * open splits the path into a jar base and an entry path and takes the JarFile from the base
 * class's connection. close releases that JarFile unless caches are in use. exists resolves the
 * entry lazily by scanning the jar's entries for an exact match or a directory prefix, and it
 * caches a positive answer. getLastModified uses the entry's time when the entry was found, and
 * the jar file's time otherwise.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class JarResource extends BaseResource {
   public static final Log2 LOG;
   public JarFile jarFile;
   public File localFile;
   public JarEntry jarEntry;
   public boolean isDirectory;
   public String jarBase;
   public String entryPath;
   public boolean resultCached;

   static {
      Properties config = LogConfig.properties;
      LOG = LogConfig.getLogger(JarResource.class.getName());
   }

   public JarResource(URL url, boolean useCaches) {
      super(url, useCaches);
   }

   @Override
   public final boolean isOpen() {
      try {
         super.isOpen();
      } finally {
         if (super.connection == null) {
            this.jarEntry = null;
            this.localFile = null;
            this.jarFile = null;
         }
      }

      return this.jarFile != null;
   }

   @Override
   public final synchronized void open() throws IOException {
      super.open();
      this.jarEntry = null;
      this.localFile = null;
      this.jarFile = null;
      // The path must contain "!/". For example, "jar:file:/a.jar!/img/x.png" gives jarBase
      // "jar:file:/a.jar!/" and entryPath "img/x.png".
      int index = this.path.indexOf("!/");
      this.jarBase = this.path.substring(0, index + 2);
      this.entryPath = this.path.substring(index + 2);
      // An empty entry path, which means the jar root, is stored as null; exists checks for this.
      if (this.entryPath.length() == 0) {
         this.entryPath = null;
      }

      this.jarFile = super.connection.getJarFile();
      this.localFile = new File(this.jarFile.getName());
   }

   @Override
   public final synchronized void close() {
      this.jarEntry = null;
      this.localFile = null;
      // With caching on, the JarFile may be shared through the URL connection cache, so it is only
      // dereferenced here and not closed.
      if (!super.useCaches && this.jarFile != null) {
         try {
            LOG.debug("Closing JarFile " + this.jarFile.getName());
            this.jarFile.close();
         } catch (IOException e) {
            LOG.error(e);
         }
      }

      this.jarFile = null;
      super.close();
   }

   @Override
   public final long getLastModified() {
      // The exists() call comes first because it is what fills jarEntry; when no entry is found,
      // the jar file's own timestamp stands in.
      if (!this.isOpen() || this.localFile == null) {
         return -1L;
      } else if (!this.exists() || this.jarEntry == null) {
         return this.localFile.lastModified();
      } else {
         return this.jarEntry.getTime();
      }
   }

   @Override
   public final boolean exists() {
      // Only a true result is cached; a false answer is recomputed on every call.
      if (this.resultCached) {
         return true;
      } else if (super.path.endsWith("!/")) {
         String jarUrl = StringUtils.substring(this.path, 2, 4);

         try {
            return ResourceFactory.of(jarUrl).exists();
         } catch (Exception e) {
            LOG.error(e);
            return false;
         }
      } else {
         boolean open = this.isOpen();
         // A jar root always counts as existing; isDirectory takes the open state, and this branch
         // does not set the cache flag.
         if (this.jarBase != null && this.entryPath == null) {
            this.isDirectory = open;
            return true;
         } else {
            JarFile jar = null;
            if (open) {
               jar = this.jarFile;
            } else {
               // When the resource is not open, a fresh connection to jarBase is tried with the
               // same caching setting. A failure is only logged and leaves jar null.
               try {
                  JarURLConnection connection = (JarURLConnection)new URL(this.jarBase).openConnection();
                  connection.setUseCaches(super.useCaches);
                  jar = connection.getJarFile();
               } catch (Exception e) {
                  LOG.error(e);
               }
            }

            // The scan is skipped once an entry has been found or a directory has been flagged.
            if (jar != null && this.jarEntry == null && !this.isDirectory) {
               Enumeration<JarEntry> entries = jar.entries();
               while (entries.hasMoreElements()) {
                  JarEntry entry = entries.nextElement();
                  // Backslashes are normalized so names compare correctly against the
                  // forward-slash entry path.
                  String name = entry.getName().replace('\\', '/');
                  if (name.equals(this.entryPath)) {
                     this.jarEntry = entry;
                     this.isDirectory = this.entryPath.endsWith("/");
                     break;
                  }

                  // An entry path "img/" matches any name that starts with it. An entry path "img"
                  // matches "img/x" but not "imgs", because the next character must be '/'.
                  if (this.entryPath.endsWith("/")) {
                     if (name.startsWith(this.entryPath)) {
                        this.isDirectory = true;
                        break;
                     }
                  } else if (name.startsWith(this.entryPath) && name.length() > this.entryPath.length() && name.charAt(this.entryPath.length()) == '/') {
                     this.isDirectory = true;
                     break;
                  }
               }

               // A directory's path and URL gain a trailing slash; a malformed result is only
               // logged, and the old url is kept.
               if (this.isDirectory && !super.path.endsWith("/")) {
                  StringBuilder builder = new StringBuilder();
                  super.path = StringUtils.appendTo(builder, super.path, "/");

                  try {
                     super.url = new URL(super.path);
                  } catch (MalformedURLException e) {
                     LOG.warn(e);
                  }
               }
            }

            boolean found = this.isDirectory || this.jarEntry != null;
            this.resultCached = found;
            return found;
         }
      }
   }
}
