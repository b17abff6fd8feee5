/*
 * Carries one device-description request: code, url, name, level and a callback. It also holds the
 * static steps that run such a request. parseXml feeds a stream to DeviceDescriptionParser with
 * the caller's DeviceInfo attached. onTaskComplete frees a scheduler slot and reports to the
 * TaskCallback. Coroutines launched in this scope run on Dispatchers.Default.
 */
package app.tasks;

import app.devices.DeviceConfigLoader;

import app.rooms.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import app.discovery.DeviceDescriptionParser;
import app.discovery.DeviceInfo;

import kotlin.coroutines.CoroutineContext;

public final class XmlParseTask implements CoroutineScope {
    public final int level;
    public final String url;
    public final String name;
    public final TaskCallback listener;
    public final int code;

    /**
     * Null until TaskScheduler.executeNextTask sets it. Tasks completed without it leave the
     * shared queue untouched.
     */
    public DeviceConfigLoader loader;

    public XmlParseTask(int code, String url, String name, TaskCallback listener, int level) {
        this.code = code;
        this.url = url;
        this.name = name;
        this.listener = listener;
        this.level = level;
    }

    public static final void onTaskComplete(XmlParseTask task, DeviceInfo device) {
        if (task.loader != null) {
            ArrayList list = TaskScheduler.taskQueue;
            if (list != null) {
                synchronized (list) {
                    // The counter is changed under the queue's lock so it stays consistent with
                    // executeNextTask, and it is kept from going negative.
                    if (TaskScheduler.activeCount > 0) {
                        TaskScheduler.activeCount--;
                    }
                    TaskScheduler.executeNextTask();
                }
            }
        }

        // The listener is called after the queue lock is released, with the device, then name,
        // code and level in that order.
        TaskCallback listener = task.listener;
        if (listener != null) {
            int level = task.level;
            listener.onComplete(device, task.name, task.code, level);
        }
    }

    public static final void parseXml(XmlParseTask task, InputStream inputStream, DeviceInfo device){
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            // Namespace processing is off while prefix reporting is on, so xmlns declarations
            // reach the handler as ordinary attributes with qualified names.
            factory.setFeature("http://xml.org/sax/features/namespaces", false);
            factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

            // Keep external entities from being resolved where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException ignored) {
            }
            try {
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException ignored) {
            }

            DeviceDescriptionParser handler = new DeviceDescriptionParser();
            // The handler gets the caller's DeviceInfo, and parseXml returns nothing, so any parse
            // result reaches the caller only through that object.
            handler.mDeviceInfo = device;
            SAXParser parser = factory.newSAXParser();
            Checks.checkNotNull(parser);
            parser.parse(inputStream, handler);

        }catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // The scope's context is Dispatchers.Default, with no Job attached here.
        return Dispatchers.getDefault();
    }


}
