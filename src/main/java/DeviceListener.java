import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

class DeviceListener implements DiscoveryListener {
    public Vector devices;
    ServiceRecord serviceRecord;
    private final BluetoothLink ownerLink;

    public DeviceListener(BluetoothLink link) {
        ownerLink = link;
        devices = new Vector();
    }

    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
        cod.getMajorDeviceClass();

        // The discovery callback may report one device more than once, so duplicates are skipped
        // to avoid searching it twice.
        if (!devices.contains(btDevice)) {
            devices.addElement(btDevice);
        }
    }

    public void inquiryCompleted(int discType) {
        // This wakes the thread in listener.wait(). That thread holds this monitor from
        // startInquiry until wait, so the notify cannot come first.
        synchronized (this) {
            this.notify();
        }
    }

    public void serviceSearchCompleted(int transID, int respCode) {
        synchronized (this) {
            this.notify();
        }
    }

    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        if (serviceRecord == null && servRecord != null && servRecord.length > 0) {
            serviceRecord = servRecord[0];
        }
    }
}
