/*
 * Drives the staff side: fetching the classes of the user who logs in with carlos(), reading the
 * class list again with loadClasses, listing the students of one class, sending a message to a
 * class or to chosen students, and listing the messages sent. send() builds a ClassReport whose
 * target is either a class list or a student list, the other left null. It returns the server's
 * confirmation text. The single test runs these steps in order because each one uses the result of
 * the one before.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.ClassReport;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.report.StatusInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ClassServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MessageServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl2;

import static org.junit.Assert.assertEquals;

/** Staff classes, their students, messages sent to classes or students and the sent list. */
public class ClassServicesTest extends ServiceTest {

    /**
     * Exactly one of classes and students is passed non-null in the test. The body is always
     * "Texto de " + title, which the sent list is later checked against.
     */
    private String send(Profile p, String title, List<Person> classes, List<DetailedItem> students) throws Exception {
        ClassReport report = new ClassReport();
        report.setSummary(title);
        report.setBody("Texto de " + title);
        report.setClasses(classes);
        report.setStudents(students);
        report.setToken(p.getToken());
        Got<String> got = new Got<>();
        new MessageServiceImpl(ctx).sendMessage(report, got, got);
        return got.get();
    }

    @Test
    public void messageGoesToAClassOrToChosenStudents() throws Exception {
        Profile p = carlos();
        Got<List<Person>> classes = new Got<>();
        new ClassServiceImpl(ctx).fetchStudentClasses(p, classes, classes);
        assertCount(2, classes.get());
        Person infantil = classes.get().get(0);
        assertEquals("Infantil 3 A", infantil.getName());

        Got<List<Person>> cached = new Got<>();
        // Runs after fetchStudentClasses and takes only a success listener. It has to yield the
        // same second class name.
        new ClassServiceImpl(ctx).loadClasses(p, cached);
        assertEquals("1º Ano B", cached.get().get(1).getName());

        Got<List<DetailedItem>> students = new Got<>();
        // Takes the token and the class id, not the profile; the second student in the result is
        // used as a single target below.
        new StudentServiceImpl2(ctx).fetchStudentsOfMyClasses(p.getToken(), infantil.getId(), students, students);
        assertCount(2, students.get());
        DetailedItem julia = students.get().get(1);
        assertEquals("Júlia Alves", julia.getName());
        assertEquals("RA2024103", julia.getAcademicRecord());

        // A message to the class reaches both of its students; a message to one student reaches
        // one.
        assertEquals("Mensagem enviada para 2 aluno(s)", send(p, "Vacinação", Collections.singletonList(infantil), null));
        assertEquals("Mensagem enviada para 1 aluno(s)", send(p, "Bilhete", null, Collections.singletonList(julia)));
        // The server stores the chosen student's id as a JSON array of strings under _alunos.
        assertEquals("[\"103\"]", server.find("mensagens", "sumario", "Bilhete").getJSONArray("_alunos").toString());

        Got<List<AppVersion>> sent = new Got<>();
        // Newest first: the two messages sent here take positions 0 and 1, and the fixture's own
        // messages follow, for four in all.
        new MessageServiceImpl(ctx).loadSentMessages(new StatusInfo(p.getToken(), 0, ""), sent, sent);
        assertCount(4, sent.get());
        assertEquals("Bilhete", sent.get().get(0).getSummary());
        assertEquals("Texto de Vacinação", sent.get().get(1).getBody());
        assertEquals("Festa junina", sent.get().get(3).getSummary());
    }
}
