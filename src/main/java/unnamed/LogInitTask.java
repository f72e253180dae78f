/*
 * Task that initializes QLog with the directory given to its constructor; it always reports
 * success.
 */
package unnamed;

import com.tencent.device.QLog;
import com.tencent.iot.base.CommonApplication;

public class LogInitTask extends AbstractTask{
    private String logDir;

    public LogInitTask(String logDir){
        this.logDir=logDir;
    }

    @Override
    public boolean execute() {
        QLog.init(CommonApplication.application, logDir);
        return true;
    }
}
