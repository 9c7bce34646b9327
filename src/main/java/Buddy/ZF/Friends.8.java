package Buddy.ZF;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class Friends extends Activity {
    String userid;
    String password;

    public void DeleteFriend(final String friendid) { //删除好友
        Thread WorkThread = new Thread() {
            @Override
            public void run() {
                Socket DelPortSocket = null;
                Socket WorkPortSocket = null;
                BufferedReader DelPortReader = null;
                PrintWriter WorkWriter = null;
                String ServerAddr;
                int ServerPort;
                try {
                    DelPortSocket = new Socket("dispatch.example", 51700); //连接分发端口
                    DelPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(DelPortSocket.getInputStream()));
                    ServerAddr = DelPortReader.readLine();
                    ServerPort = Integer.parseInt(DelPortReader.readLine());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DelPortSocket != null) {
                        try {
                            DelPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    WorkPortSocket = new Socket(ServerAddr, ServerPort); //连接工作端口
                    WorkPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(WorkPortSocket.getInputStream(), "GBK"));
                    WorkWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(WorkPortSocket.getOutputStream(), "GBK")), true);
                    String LineIn = DelPortReader.readLine();
                    if (LineIn.equals("!@#%^DR422f")) {
                        WorkWriter.println(57); //发送命令代码
                        WorkWriter.println(userid); //发送用户ID
                        WorkWriter.println(password); //发送密码
                        WorkWriter.println(friendid); //发送好友ID
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (WorkWriter != null) {
                        WorkWriter.close();
                    }
                    if (WorkPortSocket != null) {
                        try {
                            WorkPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        WorkThread.start(); //开始线程
    }

    public void DeleteMsg(final String deluserid, final String delmsgid) {
        Thread WorkThread = new Thread() {
            @Override
            public void run() {
                Socket DelPortSocket = null;
                Socket WorkPortSocket = null;
                BufferedReader DelPortReader = null;
                PrintWriter WorkWriter = null;
                String ServerAddr;
                int ServerPort;
                try {
                    DelPortSocket = new Socket("dispatch.example", 51700); //连接分发端口
                    DelPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(DelPortSocket.getInputStream()));
                    ServerAddr = DelPortReader.readLine();
                    ServerPort = Integer.parseInt(DelPortReader.readLine());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DelPortSocket != null) {
                        try {
                            DelPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    WorkPortSocket = new Socket(ServerAddr, ServerPort); //连接工作端口
                    WorkPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(WorkPortSocket.getInputStream(), "GBK"));
                    WorkWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(WorkPortSocket.getOutputStream(), "GBK")), true);
                    String LineIn = DelPortReader.readLine();
                    if (LineIn.equals("!@#%^DR422f")) {
                        WorkWriter.println(53); //发送命令代码
                        WorkWriter.println(userid); //发送用户ID
                        WorkWriter.println(password); //发送密码
                        WorkWriter.println(deluserid); //发送要删除消息的好友ID
                        WorkWriter.println(delmsgid); //发送要删除消息的消息ID
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (WorkWriter != null) {
                        WorkWriter.close();
                    }
                    if (WorkPortSocket != null) {
                        try {
                            WorkPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        WorkThread.start(); //开始线程
    }

    public void SendFriendConfirm(final String friendid, final String confirmtype) { //发送确认信
        Thread WorkThread = new Thread() {
            @Override
            public void run() {
                Socket DelPortSocket = null;
                Socket WorkPortSocket = null;
                BufferedReader DelPortReader = null;
                PrintWriter WorkWriter = null;
                String ServerAddr;
                int ServerPort;
                try {
                    DelPortSocket = new Socket("dispatch.example", 51700); //连接分发端口
                    DelPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(DelPortSocket.getInputStream()));
                    ServerAddr = DelPortReader.readLine();
                    ServerPort = Integer.parseInt(DelPortReader.readLine());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DelPortSocket != null) {
                        try {
                            DelPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    WorkPortSocket = new Socket(ServerAddr, ServerPort); //连接工作端口
                    WorkPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(WorkPortSocket.getInputStream(), "GBK"));
                    WorkWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(WorkPortSocket.getOutputStream(), "GBK")), true);
                    String LineIn = DelPortReader.readLine();
                    if (LineIn.equals("!@#%^DR422f")) {
                        WorkWriter.println(56); //发送命令代码
                        WorkWriter.println(userid); //发送用户ID
                        WorkWriter.println(password); //发送密码
                        WorkWriter.println(friendid); //发送要确认的好友ID
                        WorkWriter.println(confirmtype); //发送确认类型代码
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (WorkWriter != null) {
                        WorkWriter.close();
                    }
                    if (WorkPortSocket != null) {
                        try {
                            WorkPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        WorkThread.start(); //开始线程
    }
}
