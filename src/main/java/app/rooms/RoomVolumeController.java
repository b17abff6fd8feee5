/*
 * Writes one volume value into every place a DistributionManager keeps it: the manager's appPort,
 * the main device's NetworkProc config, and each NetworkProc in networkProcs. The controller also
 * creates a UdpListener bound to itself and a Handler on the main looper, and setVolume uses
 * neither.
 */
package app.rooms;

import android.os.Handler;
import android.os.Looper;

import app.alexa.NetworkProc;
import network.UdpListener;

import java.util.Collection;
import java.util.HashMap;

public final class RoomVolumeController {
    
    public final DistributionManager roomsManager;
    public final UdpListener notifier;
    public final Handler mainHandler;
    
    public RoomVolumeController(DistributionManager roomsManager) {
        Checks.checkNotNullParameter(roomsManager, "mRoomsManager");
        this.roomsManager = roomsManager;
        // The listener receives this during construction; getUdpListener returns this same
        // instance every time.
        this.notifier = new UdpListener(this);
        // Bound to the main looper, whatever thread constructs the controller.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    public final void setVolume(int volume) {
        DistributionManager roomsManager = this.roomsManager;
        // Keys are Integer, as the Integer[] cast below requires.
        HashMap networkProcs = roomsManager.networkProcs;
               // While the manager is suspended nothing changes, including appPort.
               if (!roomsManager.suspended) {
                    // Volume Update
                    roomsManager.appPort = volume;
                    // Update Main Device
                    NetworkProc networkProc = roomsManager.mDeviceController.networkProcessor;
                    // A missing main-device processor is skipped, and the sub devices are still
                    // updated.
                    if (networkProc != null) {
                        networkProc.config.appPort = volume;
                    }
                        // Update All Sub Devices
               try {
                   Collection collection = networkProcs.keySet();
                   Checks.checkNotNullExpressionValue(collection, "mNetworkProcs.keys");
                   // Keys are copied into an array first, so the loop walks a snapshot rather than
                   // the live key set.
                   Integer[] arrayOfIntegers = (Integer[]) collection.toArray(new Integer[0]);
                   Object item;
               for (Integer intManager : arrayOfIntegers) {
                   // intValue() is boxed again for get, so the lookup matches the Integer keys.
                   item = networkProcs.get(intManager.intValue());
                   Checks.checkNotNull(item);
                   ((NetworkProc) item).config.appPort = volume;
               }

               } catch (Exception e) {
                   // If the first pass throws, a new key snapshot is taken and the assignment is
                   // repeated once; an exception here propagates to the caller.
                   Collection collection2 = networkProcs.keySet();
                   Checks.checkNotNullExpressionValue(collection2, "mNetworkProcs.keys");
                   Integer[] arrayOfIntegers2 = (Integer[]) collection2.toArray(new Integer[0]);
                   int length2 = arrayOfIntegers2.length;
                   int i2 = 0;

                   for (; i2 < length2; i2++) {
                       Integer intManager2 = arrayOfIntegers2[i2];
                       int intValue2 = intManager2.intValue();
                       Object obj = networkProcs.get(intValue2);
                       Checks.checkNotNull(obj);
                       ((NetworkProc) obj).config.appPort = volume;
                   }

               }
            }
        }
    

    /** The UDP event listener (DeviceCommander's name for notifier). */
    public final UdpListener getUdpListener() {
        return notifier;
    }
}
