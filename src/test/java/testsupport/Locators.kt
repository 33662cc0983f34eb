package testsupport

import android.app.Application
import device.info.ServiceLocator
import device.info.ServiceLocatorImpl
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.concurrent.atomic.AtomicBoolean

/** A fresh locator for each test: drops what an earlier test's application built. */
fun freshLocator(): ServiceLocatorImpl {
    for (cls in listOf(ServiceLocator::class.java, ServiceLocatorImpl::class.java)) {
        for (f in cls.declaredFields) {
            if (java.lang.reflect.Modifier.isStatic(f.modifiers) && cls == ServiceLocator::class.java) continue
            f.isAccessible = true
            when {
                !java.lang.reflect.Modifier.isFinal(f.modifiers) && !f.type.isPrimitive -> f.set(ServiceLocatorImpl, null)
                f.type == AtomicBoolean::class.java -> (f.get(ServiceLocatorImpl) as AtomicBoolean).set(false)
            }
        }
    }
    return ServiceLocator.from(RuntimeEnvironment.getApplication() as Application)
}

/** The alarms that the task named [taskName] has set. */
fun ShadowAlarmManager.alarmsOf(taskName: String) = scheduledAlarms.filter {
    shadowOf(it.operation).savedIntent.getBundleExtra("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA")
        ?.getString("TASK_NAME") == taskName
}

/** The alarm that the task named [taskName] has set last, if any. */
fun ShadowAlarmManager.alarmOf(taskName: String) = alarmsOf(taskName).lastOrNull()
