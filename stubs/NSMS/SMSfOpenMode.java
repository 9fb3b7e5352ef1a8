// Stand-in for the SMS client's SMSfOpenMode (NSMS, the maker's library): the open modes are passed as literals,
// so no constant of it is read.
package NSMS;

public interface SMSfOpenMode
{
}
