/*
 * Builds one XmVolume request from three optional maps and sends it to the device. The maps hold
 * tip-volume switches, extra switches and volume levels. The options mask gathers the mType bit of
 * every type named in any map, and the values mask holds the on/off bits of the switch types only.
 * Only after the device accepts the request are the requested entries copied into the manager's
 * matching caches. A cache-change event then fires before the listener is told of success.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SetVolumeSwitchTask implements Runnable {
   final CameraSystem manager;
   /**
    * The map fields are raw HashMaps, so types are checked only by the casts in run.
    */
   final HashMap tipVolumeSwitches;
   final HashMap extraSwitches;
   final HashMap volumeValues;
   final OnXmSimpleListener listener;

   SetVolumeSwitchTask(CameraSystem manager, HashMap tipVolumeSwitches, HashMap extraSwitches, HashMap volumeValues, OnXmSimpleListener listener) {
      this.manager = manager;
      this.tipVolumeSwitches = tipVolumeSwitches;
      this.extraSwitches = extraSwitches;
      this.volumeValues = volumeValues;
      this.listener = listener;
   }

   @Override
   public void run() {
      LogUtil.log("xmSetVolumeSwitch thread");
      // Every field starts at 0, so a level not named in volumeValues is sent as 0.
      XmVolume xmVolume = new XmVolume();
      xmVolume.setControl(0);
      xmVolume.setIntercomvolume(0);
      xmVolume.setMicvolume(0);
      xmVolume.setTipvolume(0);
      xmVolume.setOptions(0);
      xmVolume.setValues(0);
      // options flags which types are being set, values holds their on/off bits
      int options = 0;
      int values = 0;
      boolean result = false;

      Iterator it;
      Map.Entry entry;
      int valueInt;
      if (this.tipVolumeSwitches != null) {
         for(it = this.tipVolumeSwitches.entrySet().iterator(); it.hasNext(); ) {
            entry = (Map.Entry)it.next();
            valueInt = ((XmVolume.TipVolumeType)entry.getKey()).mType;
            options |= valueInt;
            // Unboxing a null Boolean here throws NullPointerException.
            if ((boolean)(Boolean)entry.getValue()) {
               values |= valueInt;
            } else {
               // For example, types with mType 1 set true and 4 set false give options 5 and
               // values 1.
               values &= ~valueInt;
            }
         }
      }

      if (this.extraSwitches != null) {
         for(it = this.extraSwitches.entrySet().iterator(); it.hasNext(); ) {
            entry = (Map.Entry)it.next();
            valueInt = ((XmVolume.ExtraType)entry.getKey()).mType;
            options |= valueInt;
            if ((boolean)((Boolean)entry.getValue())) {
               values |= valueInt;
            } else {
               values &= ~valueInt;
            }
         }
      }

      if (this.volumeValues != null) {
         // The update clause runs after each body, once valueInt has become the type's mType. It
         // therefore ORs that type's bit into options on every pass, including the last.
         for(it = this.volumeValues.entrySet().iterator(); it.hasNext(); options |= valueInt) {
            entry = (Map.Entry)it.next();
            XmVolume.VolumeValueType type = (XmVolume.VolumeValueType)entry.getKey();
            // The map value is the level itself, which the code sends unchanged, with no clamping.
            // For example, TipVolume mapped to 60 sends tipvolume 60.
            valueInt = (Integer)entry.getValue();
            // A type other than these three still adds its bit to options, but no level is set for
            // it.
            if (type == XmVolume.VolumeValueType.TipVolume) {
               xmVolume.setTipvolume(valueInt);
            } else if (type == XmVolume.VolumeValueType.IntercomVolume) {
               xmVolume.setIntercomvolume(valueInt);
            } else if (type == XmVolume.VolumeValueType.MicVolume) {
               xmVolume.setMicvolume(valueInt);
            }

            valueInt = type.mType;
         }
      }

      xmVolume.setOptions(options);
      xmVolume.setValues(values);
      result = this.manager.api.native_xmSetVolume(this.manager.deviceId, xmVolume);
      if (!result) {
         this.listener.onErr(this.manager.sysInterface.xmGetErrInfo());
      } else {
         // A cache is updated only when both it and the matching request map exist, and only for
         // the keys that were requested.
         if (this.manager.tipVolumeSwitches != null && this.tipVolumeSwitches != null) {
            it = this.tipVolumeSwitches.entrySet().iterator();

            while(it.hasNext()) {
               entry = (Map.Entry)it.next();
               XmVolume.TipVolumeType type = (XmVolume.TipVolumeType)entry.getKey();
               this.manager.tipVolumeSwitches.put(type, (Boolean)this.tipVolumeSwitches.get(type));
            }
         }

         if (this.manager.extraSwitches != null && this.extraSwitches != null) {
            it = this.extraSwitches.entrySet().iterator();

            while(it.hasNext()) {
               entry = (Map.Entry)it.next();
               XmVolume.ExtraType type = (XmVolume.ExtraType)entry.getKey();
               this.manager.extraSwitches.put(type, (Boolean)this.extraSwitches.get(type));
            }
         }

         if (this.manager.volumeValues != null && this.volumeValues != null) {
            it = this.volumeValues.entrySet().iterator();

            while(it.hasNext()) {
               entry = (Map.Entry)it.next();
               XmVolume.VolumeValueType type = (XmVolume.VolumeValueType)entry.getKey();
               this.manager.volumeValues.put(type, (Integer)this.volumeValues.get(type));
            }
         }

         // The event fires after the caches are updated, so listeners read the new values.
         this.manager.notifyCacheStateChanged(XmInfoCacheState.VolumSwitchs);
         this.listener.onSuc();
      }

      // Reached on both paths if the listener returns normally.
      this.manager.volumeSwitchesTask = null;
   }
}
