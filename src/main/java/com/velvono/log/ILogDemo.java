/*
 * Manual check of JLogger.create and ILog that prints results to stdout for a person to read;
 * nothing is asserted. test runs testILog, testOutput and testConcurrentCreatation on a fresh
 * instance. These show whether two creates with the same tag return one object, how a logger
 * writes before and after its Output is swapped for MyOutput, and whether two threads creating
 * tags "0" to "9" receive identical instances. testNextDay is a separate, long-running check.
 */
package com.velvono.log;

import java.util.ArrayList;

public class ILogDemo {
    /**
     * Written by the first worker thread in testConcurrentCreatation; the main thread waits until
     * this and logs2 are both non-null.
     */
    protected ArrayList<ILog> logs1 = null;
    protected ArrayList<ILog> logs2 = null;

    /**
     * Sink that writes every level to stderr, prefixed with this inner class's name. That makes
     * lines routed through it easy to tell apart after setOutput.
     */
    class MyOutput implements Output {
        @Override
        public void log(String tag, String msg, Throwable t, char level) {
            if (t != null) {
                System.err.println(getClass().getName() + "/" + tag + "(" + level + ") " + msg + "[" + t.toString() + "]");
            } else {
                System.err.println(getClass().getName() + "/" + tag + "(" + level + ") " + msg);
            }
        }

        @Override
        public String getRootFilePath() {
            return "d:\\log\\myoutput\\";
        }
    }

    /**
     * Runs on a new ILogDemo rather than this one, so its own logs1 and logs2 start null.
     */
    public void test() throws InterruptedException {
        ILogDemo demo = new ILogDemo();
        demo.testILog();
        demo.testOutput();
        demo.testConcurrentCreatation();
    }

    /**
     * A count of zero or less becomes 10. Tags run from "0" to count-1, with a 100 ms sleep after
     * each, so 10 loggers take about one second. Both threads therefore create the same tags at
     * roughly the same time.
     */
    private ArrayList<ILog> createILogs(int count) {
        ArrayList<ILog> list = new ArrayList<ILog>();
        if (count <= 0) {
            count = 10;
        }
        for (int i = 0; i < count; i++) {
            ILog log = JLogger.create(String.valueOf(i), true);
            list.add(log);
            log.logd(Thread.currentThread().getName());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Compares position i of the two lists by identity; "相等" means JLogger.create gave both
     * threads the same instance for tag i.
     */
    protected void testConcurrentCreatation() throws InterruptedException {
        System.out.println("\r\n多线程创建同一个tag的测试：");
        Thread t1 = new Thread() {
            public void run() {
                logs1 = createILogs(10);
            }
        };
        t1.start();
        Thread t2 = new Thread() {
            public void run() {
                logs2 = createILogs(10);
            }
        };
        t2.start();
        // Polls every 2 seconds; each worker needs about 1 s, so usually one sleep is enough.
        for (;;) {
            if (logs1 == null || logs2 == null) {
                Thread.sleep(2000);
            } else
                break;
        }
        int count = Math.min(logs1.size(), logs2.size());
        for (int i = 0; i < count; i++) {
            ILog l1 = logs1.get(i);
            ILog l2 = logs2.get(i);
            if (l1 == l2) {
                System.out.println(i + "相等[" + l1.getName() + "," + l2.getName() + "]");
            } else {
                System.out.println(i + "不相等[" + l1.getName() + "," + l2.getName() + "]");
            }
        }
    }

    protected void testOutput() {
        System.out.println("\r\n测试改变Output接口对象测试：");
        ILog log2 = JLogger.create("log5", true);
        System.out.println("改变前：");
        testOutputILog(log2);
        log2.setOutput(new MyOutput());
        System.out.println("改变后：");
        testOutputILog(log2);
        System.out.println("重新置成MyOutput：");
        // Installs a second, separate MyOutput instance to show that replacing a custom sink with
        // another works the same way.
        log2.setOutput(new MyOutput());
        testOutputILog(log2);
    }

    protected void testNextDay() throws InterruptedException {
        System.out.println("\r\n跨天的测试：");
        ILog l = JLogger.create("NextDay", true);
        int count = 0;
        // Logs 10 times with 9 sleeps of 30 s, so the run lasts about 4.5 minutes; a day change
        // can be seen only if it starts just before midnight.
        for (; ; ) {
            l.logi(getASCII());
            if (++count < 10) {
                Thread.sleep(30 * 1000);
            } else break;
        }
    }

    protected void testILog() {
        System.out.println("\r\n正常创建，同名tag的测试：");

        // Ten lines of the 91-character ASCII run, used as a multi-line payload.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            buf.append(getASCII()).append("\r\n");
        }

        System.out.println("创建一个默认的日志对象。正确的话，tag值会是ILog");
        // A null tag; the printed expectation is that the logger's name defaults to "ILog".
        ILog l1 = JLogger.create(null, true);
        l1.logd(buf.toString());
        testOutputILog(l1);

        System.out.println("创建一个相同的tag值的两个实例，正确的情况下，结果会是同一个实例。");
        l1 = JLogger.create("log2", true);
        ILog l2 = JLogger.create("log2", true);

        if (l1 == l2) {
            l1.loge("两个日志对象是相等的。" + "[log2]");
            l1.loge(buf.toString());
            l2.logd("两个日志对象是相等的。" + "[log3]");
            l2.logd(buf.toString());
        } else {
            l1.loge("两个日志对象必须是相等的，执行到这里表示不符合要求。" + "[log2]");
            l2.loge("两个日志对象必须是相等的，执行到这里表示不符合要求。" + "[log3]");

            System.out.println("错误的执行到这里。");
        }
        testOutputILog(l1);
        testOutputILog(l2);

        System.out.println("创建一个日志实例，设置是否可以DEBUG状态判断输出。不可以DEBUG时，无法输出任何日志信息到任何平台。");
        l2 = JLogger.create("log4", false);
        System.out.println("是否允许DEBUG:" + l2.isDebug());
        System.out.println("不会输出任何信息，因为不可以DEBUG。");
        testOutputILog(l2);
        System.out.println("设置" + l2.getName() + "允许日志输出。");
        l2.setDebug(true);
        System.out.println(l2.getName() + "日志输出。");
        testOutputILog(l2);

        System.out.println("循环创建10个日志，每个日志实例输出10遍ASCII字符。");
        // Tags "10" to "19" avoid the "0" to "9" tags used by the concurrent test.
        for (int i = 10; i < 20; i++) {
            l2 = JLogger.create(String.valueOf(i), true);
            l2.logi(buf.toString());
        }
    }

    /**
     * Sends the same text through every output path: the five short level methods, the four logX
     * file methods, then p and pl for the console.
     */
    private void testOutputILog(ILog l) {
        l.v("日志输出。");
        l.w("日志输出。");
        l.d("日志输出。");
        l.i("日志输出。");
        l.e("日志输出。");
        // 以下是输出到文件的日志。
        l.logw("日志输出至文件。tag=" + l.getName());
        l.logd("日志输出至文件。tag=" + l.getName());
        l.logi("日志输出至文件。tag=" + l.getName());
        l.loge("日志输出至文件。tag=" + l.getName());
        // 以下是输出到控制台的日志。
        l.p("日志输出至控制台。tag=" + l.getName());
        l.pl("日志输出至控制台。tag=" + l.getName());
    }

    private String getASCII() {
        StringBuffer buf = new StringBuffer();
        // Chars 32 to 122 inclusive give 91 characters, from space through 'z'.
        for (char i = 32; i <= 122; i++) {
            buf.append(i);
        }
        return buf.toString();
    }
}
