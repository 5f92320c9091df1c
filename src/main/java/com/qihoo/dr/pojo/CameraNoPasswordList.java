/*
 * Keeps a NotifyModifyed flag per camera name in a map and persists it to an XML file in the
 * application's cache directory. The map is created and filled from the file on the first read or
 * write, every write rewrites the whole file, and reads after that come from memory. The file
 * holds a CameraNoPasswordList root with one CameraNoPassword element per entry, each containing
 * Name and NotifyModifyed children.
 */
package com.qihoo.dr.pojo;

import android.util.Xml;

import com.qihoo.drive.DrApplication;
import com.qihoo.dr.utils.AppLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class CameraNoPasswordList {
   private static final String TAG = "CameraNoPasswordList";
   private static final String ROOT_NODE_NAME = "CameraNoPasswordList";
   private boolean isInited;
   /**
    * Keyed by camera name; null until init runs.
    */
   private Map<String, CameraNoPassword> mCameraNoPasswordList;
   private static final String ConfigPathName = "camera_no_password_list.xml";

   /**
    * Returns the cache directory path with a trailing slash; callers append the file name to it.
    */
   private String getConfigPath() {
      String cacheDir = DrApplication.getInstance().getBaseApplication().getCacheDir().getAbsolutePath();
      StringBuilder path = new StringBuilder(cacheDir);
      path.append("/");
      return path.toString();
   }

   /**
    * Resets the map and reloads it from disk. A missing file leaves the map empty, and a parse
    * failure partway through keeps the entries read before it.
    */
   public void init() {
      this.isInited = true;
      this.mCameraNoPasswordList = new HashMap<>();
      this.LoadListFromXml();
   }

   /**
    * Replaces any earlier entry for the name and immediately rewrites the whole file. A failed
    * save is only logged, and the in-memory value still changes.
    */
   public void setNotifyModifyed(String name, boolean notifyModifyed) {
      if(!this.isInited) {
         this.init();
      }

      this.mCameraNoPasswordList.put(name, new CameraNoPassword(name, notifyModifyed));
      this.saveListToXml();
   }

   /**
    * A null name returns true without loading the map. A known name returns its stored flag, and
    * an unknown name returns false.
    */
   public boolean isNotifyModifyed(String name) {
      boolean result = true;
      if(name != null) {
         result = false;
         if(!this.isInited) {
            this.init();
         }

         if(this.mCameraNoPasswordList.containsKey(name)) {
            result = this.mCameraNoPasswordList.get(name).isNotifyModifyed();
         }
      }

      return result;
   }

   /**
    * Missing children leave the defaults: name "" and flag false. Only the text "true", ignoring
    * case, sets the flag. A child without text throws NullPointerException, which LoadListFromXml
    * catches. A later entry with the same Name replaces an earlier one.
    */
   private void parseCameraNoPassword(Node node) {
      NodeList childNodes = node.getChildNodes();
      String name = "";
      boolean notifyModifyed = false;

      for(int i = 0; i < childNodes.getLength(); ++i) {
         Node child = childNodes.item(i);
         String nodeName = child.getNodeName();
         if(nodeName.compareToIgnoreCase("Name") == 0) {
            name = child.getFirstChild().getNodeValue();
         } else if(nodeName.compareToIgnoreCase("NotifyModifyed") == 0) {
            String value = child.getFirstChild().getNodeValue();
            if(value.compareToIgnoreCase("true") == 0) {
               notifyModifyed = true;
            }
         }
      }

      if(AppLog.isLoggable()) {
         StringBuilder message = new StringBuilder();
         message.append("parseCameraNoPassword ");
         message.append(name);
         message.append("=");
         message.append(notifyModifyed);
         AppLog.warn("CameraNoPasswordList", message.toString());
      }

      this.mCameraNoPasswordList.put(name, new CameraNoPassword(name, notifyModifyed));
   }

   /**
    * Returns false only when the file exists but cannot be read or parsed. Nodes not named
    * CameraNoPassword, including whitespace text between elements, are skipped by the name check.
    */
   private boolean LoadListFromXml() {
      boolean result = true;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Reject DOCTYPE declarations so external entities are never resolved
      try {
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException e) {
         // If the parser lacks that feature, entity-reference expansion is turned off instead.
         factory.setExpandEntityReferences(false);
      }

      load: {
         try {
            java.io.File file = new java.io.File(this.getConfigPath() + "camera_no_password_list.xml");
            // Both branches end by returning true. The labeled break only skips the log call when
            // logging is off.
            if(!file.exists()) {
               if(!AppLog.isLoggable()) {
                  break load;
               }

               AppLog.warn("CameraNoPasswordList", "LoadListFromXml file not exist");
               return result;
            }

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);
            NodeList childNodes = document.getDocumentElement().getChildNodes();

            for(int i = 0; i < childNodes.getLength(); ++i) {
               Node node = childNodes.item(i);
               if(node.getNodeName().compareToIgnoreCase("CameraNoPassword") == 0) {
                  this.parseCameraNoPassword(node);
               }
            }
         } catch (ParserConfigurationException e) {
            result = false;
            AppLog.warnWithTrace("CameraNoPasswordList", "LoadListFromXml", e);
            return result;
         } catch (IOException e) {
            result = false;
            AppLog.warnWithTrace("CameraNoPasswordList", "LoadListFromXml", e);
            return result;
         } catch (SAXException e) {
            result = false;
            AppLog.warnWithTrace("CameraNoPasswordList", "LoadListFromXml", e);
            return result;
         } catch (NullPointerException e) {
            result = false;
            AppLog.warnWithTrace("CameraNoPasswordList", "LoadListFromXml", e);
            return result;
         }
      }

      return result;
   }

   /**
    * Deletes and recreates the file, then writes the whole map through the Android XmlSerializer
    * in UTF-8, with entries in HashMap iteration order. Returns false if the file cannot be
    * created or any step throws.
    */
   private boolean saveListToXml() {
      FileOutputStream stream = null;

      try {
         java.io.File dir = new java.io.File(this.getConfigPath());
         if(!dir.exists()) {
            dir.mkdirs();
         }

         java.io.File file = new java.io.File(dir, "camera_no_password_list.xml");
         if(file.exists()) {
            file.delete();
         }

         if(!file.createNewFile()) {
            return false;
         }

         stream = new FileOutputStream(file);
         XmlSerializer serializer = Xml.newSerializer();
         serializer.setOutput(stream, "UTF-8");
         serializer.startDocument("UTF-8", null);
         serializer.startTag(null, "CameraNoPasswordList");

         for(Map.Entry<String, CameraNoPassword> entry : this.mCameraNoPasswordList.entrySet()) {
            CameraNoPassword value = entry.getValue();
            serializer.startTag(null, "CameraNoPassword");
            serializer.startTag(null, "Name");
            serializer.text(value.getName());
            serializer.endTag(null, "Name");
            serializer.startTag(null, "NotifyModifyed");
            String notifyModifyed;
            if(value.isNotifyModifyed()) {
               notifyModifyed = "true";
            } else {
               notifyModifyed = "false";
            }

            serializer.text(notifyModifyed);
            serializer.endTag(null, "NotifyModifyed");
            serializer.endTag(null, "CameraNoPassword");
            if(AppLog.isLoggable()) {
               StringBuilder message = new StringBuilder();
               message.append(value.getName());
               message.append("=");
               message.append(value.isNotifyModifyed());
               AppLog.warn("CameraNoPasswordList", message.toString());
            }
         }

         serializer.endTag(null, "CameraNoPasswordList");
         serializer.endDocument();
         serializer.flush();
         // Closed here on success. The finally block also closes the stream on the failure paths.
         stream.close();
         return true;
      } catch (Exception e) {
         AppLog.warnWithTrace("CameraNoPasswordList", "saveListToXml", e);
         return false;
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               AppLog.warnWithTrace("CameraNoPasswordList", "saveListToXml closeN", e);
            }
         }

      }
   }
}
